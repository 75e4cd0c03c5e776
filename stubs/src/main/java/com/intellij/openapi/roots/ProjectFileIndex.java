// Stand-in for the IDE host's ProjectFileIndex: whether a file lies in the project's content or libraries.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

public class ProjectFileIndex {
  private final Project myProject;

  public ProjectFileIndex(Project project) {
    myProject = project;
  }

  public static ProjectFileIndex getInstance(Project project) {
    return new ProjectFileIndex(project);
  }

  public boolean isInContent(VirtualFile file) {
    for (VirtualFile root : ProjectRootManager.getInstance(myProject).getContentRoots()) {
      if (VfsUtilCore.isAncestor(root, file, false)) return true;
    }
    return false;
  }

  public VirtualFile getContentRootForFile(VirtualFile file) {
    for (VirtualFile root : ProjectRootManager.getInstance(myProject).getContentRoots()) {
      if (VfsUtilCore.isAncestor(root, file, false)) return root;
    }
    return null;
  }

  /**
   * Always false in this stub, unlike the host's index, which answers true for files under library
   * roots or excluded folders.
   */
  public boolean isInLibraryClasses(VirtualFile file) {
    return false;
  }

  public boolean isInLibrary(VirtualFile file) {
    return false;
  }

  public boolean isExcluded(VirtualFile file) {
    return false;
  }
}
