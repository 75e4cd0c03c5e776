// Stand-in for the IDE host's ModuleUtilCore: the module a file or element belongs to (the project's only module).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

public class ModuleUtilCore {
  public static Module findModuleForPsiElement(PsiElement element) {
    if (element == null) return null;
    Project project = element.getProject();
    if (project == null) return null;
    Module[] modules = ModuleManager.getInstance(project).getModules();
    return modules.length > 0 ? modules[0] : null;
  }

  public static Module findModuleForFile(VirtualFile file, Project project) {
    // The file is ignored here; the host returns null outside any module.
    Module[] modules = ModuleManager.getInstance(project).getModules();
    return modules.length > 0 ? modules[0] : null;
  }

  public static Module findModuleForFile(com.intellij.psi.PsiFile file) {
    return findModuleForPsiElement(file);
  }
}
