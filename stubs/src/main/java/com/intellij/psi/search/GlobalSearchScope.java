// Stand-in for the IDE host's GlobalSearchScope: the files under a project's folder.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

public class GlobalSearchScope {
  private final Project myProject;
  private final java.util.Collection<com.intellij.openapi.vfs.VirtualFile> myFiles;

  private GlobalSearchScope(Project project) {
    this(project, null);
  }

  private GlobalSearchScope(Project project, java.util.Collection<com.intellij.openapi.vfs.VirtualFile> files) {
    myProject = project;
    myFiles = files;
  }

  /** Just these files. */
  public static GlobalSearchScope filesScope(Project project, java.util.Collection<com.intellij.openapi.vfs.VirtualFile> files) {
    return new GlobalSearchScope(project, files);
  }

  /** The files of a files scope, null for the whole project. */
  public java.util.Collection<com.intellij.openapi.vfs.VirtualFile> getFiles() {
    return myFiles;
  }

  public static GlobalSearchScope allScope(Project project) {
    return new GlobalSearchScope(project);
  }

  public Project getProject() {
    return myProject;
  }

  public static GlobalSearchScope projectScope(Project project) {
    return allScope(project);
  }
}
