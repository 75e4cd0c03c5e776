// Stand-in for the host Python plug-in's PyResolveImportUtil: import resolution needs the Python engine, which the
// stand-in lacks; a name resolves only through the registered import resolvers.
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
    return new PyQualifiedNameResolveContext() {
      @Override public Project getProject() { return foothold.getProject(); }

      @Override public Sdk getSdk() { return null; }

      @Override public com.intellij.psi.PsiFile getFootholdFile() { return foothold.getContainingFile(); }
    };
  }

  public static List<PsiElement> resolveQualifiedName(QualifiedName name, PyQualifiedNameResolveContext context) {
    List<PsiElement> result = new java.util.ArrayList<>();
    for (com.jetbrains.python.psi.impl.PyImportResolver resolver :
      com.intellij.openapi.extensions.ExtensionPointName.<com.jetbrains.python.psi.impl.PyImportResolver>create("Pythonid.importResolver").getExtensionList()) {
      PsiElement resolved = resolver.resolveImportReference(name, context, true);
      if (resolved != null) result.add(resolved);
    }
    return result;
  }
}
