// Stand-in for the IDE host's GlobalSearchScope: the files under a project's folder, or one file.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public class GlobalSearchScope {
  private final Project myProject;
  private final VirtualFile myFile;

  private GlobalSearchScope(Project project, VirtualFile file) {
    myProject = project;
    myFile = file;
  }

  public static GlobalSearchScope allScope(Project project) {
    return new GlobalSearchScope(project, null);
  }

  public static GlobalSearchScope projectScope(Project project) {
    return allScope(project);
  }

  public static GlobalSearchScope fileScope(PsiFile file) {
    return new GlobalSearchScope(file.getProject(), file.getVirtualFile());
  }

  public Project getProject() {
    return myProject;
  }

  public boolean contains(VirtualFile file) {
    if (myFile != null) return myFile.equals(file);
    VirtualFile base = myProject.getBaseDir();
    return base != null && VfsUtilCore.isAncestor(base, file, false);
  }
}
