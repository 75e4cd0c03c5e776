// Stand-in for the IDE host's FileContentImpl: a file's text and PSI as an indexer gets them.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

public class FileContentImpl implements FileContent {
  private final VirtualFile myFile;
  private final Project myProject;

  private FileContentImpl(VirtualFile file, Project project) {
    myFile = file;
    myProject = project;
  }

  public static FileContent createByFile(VirtualFile file, Project project) {
    return new FileContentImpl(file, project);
  }

  @Override public VirtualFile getFile() { return myFile; }

  @Override public String getFileName() { return myFile.getName(); }

  /**
   * In this stub the text comes from the PSI file, so a file without PSI throws
   * NullPointerException, unlike the host, which decodes the file's bytes.
   */
  @Override public CharSequence getContentAsText() { return getPsiFile().getText(); }

  @Override public PsiFile getPsiFile() { return PsiManager.getInstance(myProject).findFile(myFile); }

  @Override public Project getProject() { return myProject; }
}
