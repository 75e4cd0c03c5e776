// Stand-in for the IDE host's GlobalSearchScope: the files under a project's folder, or just some files.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.Collection;
import java.util.List;

public class GlobalSearchScope extends SearchScope {
  private final Project myProject;
  private final Collection<VirtualFile> myFiles;

  private GlobalSearchScope(Project project, Collection<VirtualFile> files) {
    myProject = project;
    myFiles = files;
  }

  /** Just these files. */
  public static GlobalSearchScope filesScope(Project project, Collection<VirtualFile> files) {
    return new GlobalSearchScope(project, files);
  }

  /** The files of a files scope, null for the whole project. */
  public Collection<VirtualFile> getFiles() {
    return myFiles;
  }

  public static GlobalSearchScope allScope(Project project) {
    return new GlobalSearchScope(project, null);
  }

  public static GlobalSearchScope projectScope(Project project) {
    return allScope(project);
  }

  /** The scope's files of these types (the stand-in keeps the scope as it is). */
  public static GlobalSearchScope getScopeRestrictedByFileTypes(GlobalSearchScope scope, com.intellij.openapi.fileTypes.FileType... fileTypes) {
    return scope;
  }

  public static GlobalSearchScope fileScope(PsiFile file) {
    return new GlobalSearchScope(file.getProject(), List.of(file.getVirtualFile()));
  }

  public Project getProject() {
    return myProject;
  }

  public boolean contains(VirtualFile file) {
    if (myFiles != null) return myFiles.contains(file);
    VirtualFile base = myProject.getBaseDir();
    return base != null && VfsUtilCore.isAncestor(base, file, false);
  }
}
