// Stand-in for the IDE host's RenamePsiElementProcessor: how an element is renamed (registered as
// com.intellij.renamePsiElementProcessor).
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;

public abstract class RenamePsiElementProcessor {
  public abstract boolean canProcessElement(PsiElement element);

  public void renameElement(PsiElement element, String newName, UsageInfo[] usages, RefactoringElementListener listener)
    throws IncorrectOperationException {
  }

  public boolean forcesShowPreview() {
    return false;
  }

  public boolean isToSearchInComments(PsiElement element) {
    return false;
  }

  public void setToSearchInComments(PsiElement element, boolean enabled) {
  }

  public boolean isToSearchForTextOccurrences(PsiElement element) {
    return false;
  }

  public void setToSearchForTextOccurrences(PsiElement element, boolean enabled) {
  }
}
