// Stand-in for the host Python plug-in's UndoRefactoringCompletionListener: told once a refactoring (or its undo) is done.
package com.jetbrains.python.run;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.listeners.RefactoringElementListener;

public abstract class UndoRefactoringCompletionListener implements RefactoringElementListener {
  protected abstract void refactored(PsiElement element, String oldQualifiedName);

  @Override public void elementMoved(PsiElement newElement) { refactored(newElement, null); }

  @Override public void elementRenamed(PsiElement newElement) { refactored(newElement, null); }
}
