// Stand-in for the IDE host's FileContent: a file handed to an indexer, with its text and PSI.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public interface FileContent {
  VirtualFile getFile();

  String getFileName();

  CharSequence getContentAsText();

  PsiFile getPsiFile();

  Project getProject();
}
