// Stand-in for the IDE host's VirtualFileUtil: only what this plug-in calls.
package com.intellij.openapi.vfs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

public final class VirtualFileUtil {
  private VirtualFileUtil() {
  }

  public static PsiFile findPsiFile(VirtualFile file, Project project) {
    return PsiManager.getInstance(project).findFile(file);
  }
}
