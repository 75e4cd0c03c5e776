// Stand-in for the host Python plug-in's PyWorkingDirectoryRenamer: follows a rename of the working directory.
package com.jetbrains.python.run;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.listeners.RefactoringElementListener;

public class PyWorkingDirectoryRenamer implements RefactoringElementListener {
  /**
   * Both events do nothing here, unlike the Python plug-in's renamer, which updates the
   * configuration's working directory.
   */
  public PyWorkingDirectoryRenamer(VirtualFile workingDirectory, AbstractPythonRunConfiguration<?> configuration) {
  }

  @Override public void elementMoved(PsiElement newElement) { }

  @Override public void elementRenamed(PsiElement newElement) { }
}
