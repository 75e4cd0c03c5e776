// Stand-in for the IDE host's ModuleUtil: the module an element's file belongs to (the project's one module).
package com.intellij.openapi.module;

import com.intellij.psi.PsiElement;

public final class ModuleUtil {
  private ModuleUtil() {
  }

  public static Module findModuleForPsiElement(PsiElement element) {
    Module[] modules = ModuleManager.getInstance(element.getProject()).getModules();
    return modules.length == 0 ? null : modules[0];
  }

  /** The project's modules of that type (the stand-in's modules are all of the Python type). */
  public static java.util.List<Module> getModulesOfType(com.intellij.openapi.project.Project project, ModuleType<?> type) {
    return java.util.Arrays.asList(ModuleManager.getInstance(project).getModules());
  }
}
