// Stand-in for the IDE host's ModuleUtilCore: the module an element belongs to (the stand-in project's one module).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class ModuleUtilCore {
  public static Module findModuleForPsiElement(PsiElement element) {
    Project project = element.getProject();
    if (project == null) return null;
    return new Module() {
      @Override public String getName() { return project.getName(); }

      @Override public Project getProject() { return project; }
    };
  }
}
