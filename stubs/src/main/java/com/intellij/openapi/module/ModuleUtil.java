// Stand-in for the IDE host's ModuleUtil: the module of an element is the project's module, if it has one.
package com.intellij.openapi.module;

import com.intellij.psi.PsiElement;

public class ModuleUtil {
  public static Module findModuleForPsiElement(PsiElement element) {
    Module[] modules = ModuleManager.getInstance(element.getProject()).getModules();
    return modules.length > 0 ? modules[0] : null;
  }
}
