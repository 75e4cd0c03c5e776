// Stand-in for the IDE host's FileManager: the PSI files of a project's files.
package com.intellij.psi.impl.file.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

public class FileManager {
  private final PsiManager myManager;

  public FileManager(PsiManager manager) {
    myManager = manager;
  }

  public PsiFile findFile(VirtualFile file) {
    return myManager.findFile(file);
  }
}
