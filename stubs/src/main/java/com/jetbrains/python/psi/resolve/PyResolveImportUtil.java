// Stand-in for the host Python plug-in's PyResolveImportUtil: import resolution needs the Python engine, which the
// stand-in lacks, so no name resolves.
package com.jetbrains.python.psi.resolve;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import java.util.List;

public class PyResolveImportUtil {
  public static PyQualifiedNameResolveContext fromSdk(Project project, Sdk sdk) {
    return new PyQualifiedNameResolveContext() {
      @Override public Project getProject() { return project; }

      @Override public Sdk getSdk() { return sdk; }
    };
  }

  public static PyQualifiedNameResolveContext fromFoothold(PsiElement foothold) {
    return fromSdk(foothold.getProject(), null);
  }

  public static List<PsiElement> resolveQualifiedName(QualifiedName name, PyQualifiedNameResolveContext context) {
    return List.of();
  }

  public static PyQualifiedNameResolveContext fromModule(com.intellij.openapi.module.Module module) {
    return fromSdk(module.getProject(), com.intellij.openapi.roots.ModuleRootManager.getInstance(module).getSdk());
  }

  /** A top-level member of a module given by qualified name (nothing resolves here). */
  public static PsiElement resolveTopLevelMember(QualifiedName name, PyQualifiedNameResolveContext context) {
    return null;
  }
}
