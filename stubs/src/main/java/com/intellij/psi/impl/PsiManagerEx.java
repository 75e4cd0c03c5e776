// Stand-in for the IDE host's PsiManagerEx: only what this plug-in calls.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.file.impl.FileManager;

public class PsiManagerEx extends PsiManager {
  private PsiManagerEx(Project project) {
    super(project);
  }

  public static PsiManagerEx getInstanceEx(Project project) {
    // Each call makes a new manager here; the IDE returns the project's own one.
    return new PsiManagerEx(project);
  }

  public FileManager getFileManager() {
    return new FileManager(PsiManager.getInstance(getProject()));
  }
}
