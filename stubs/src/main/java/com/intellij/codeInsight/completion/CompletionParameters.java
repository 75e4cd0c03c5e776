// Stand-in for the IDE host's CompletionParameters: where completion was called (the leaf at the caret in a copy
// of the file with a dummy identifier typed there).
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class CompletionParameters {
  private final PsiElement myPosition;
  private final PsiFile myOriginalFile;
  private final CompletionType myType;
  private final int myOffset;

  public CompletionParameters(PsiElement position, PsiFile originalFile, CompletionType type, int offset) {
    myPosition = position;
    myOriginalFile = originalFile;
    myType = type;
    myOffset = offset;
  }

  public PsiElement getPosition() {
    return myPosition;
  }

  /** The element at the caret in the original file (not the copy completion runs on). */
  public PsiElement getOriginalPosition() {
    return getOriginalFile().findElementAt(getOffset());
  }

  public PsiFile getOriginalFile() {
    return myOriginalFile;
  }

  public CompletionType getCompletionType() {
    return myType;
  }

  public int getOffset() {
    return myOffset;
  }
}
