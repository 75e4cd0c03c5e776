// Stand-in for the IDE host's PsiTreeChangePreprocessorBase: a change it accepts whose child is out of code blocks
// counts as an out-of-code-block modification.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

public abstract class PsiTreeChangePreprocessorBase implements PsiTreeChangePreprocessor {
  private final PsiManager myPsiManager;
  private long myOutOfCodeBlockModificationCount;

  protected PsiTreeChangePreprocessorBase(PsiManager psiManager) {
    myPsiManager = psiManager;
  }

  @Override
  public void treeChanged(PsiTreeChangeEventImpl event) {
    if (acceptsEvent(event) && event.getChild() != null && isOutOfCodeBlock(event.getChild())) onOutOfCodeBlockModification(event);
  }

  protected void onOutOfCodeBlockModification(PsiTreeChangeEventImpl event) {
    myOutOfCodeBlockModificationCount++;
  }

  /** The out-of-code-block modifications counted so far. */
  public long getOutOfCodeBlockModificationCount() {
    return myOutOfCodeBlockModificationCount;
  }

  protected abstract boolean acceptsEvent(PsiTreeChangeEventImpl event);

  protected abstract boolean isOutOfCodeBlock(PsiElement child);
}
