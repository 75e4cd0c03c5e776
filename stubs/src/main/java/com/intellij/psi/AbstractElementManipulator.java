// Stand-in for the IDE host's AbstractElementManipulator: an element manipulator given the range to change.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;

public abstract class AbstractElementManipulator<T extends PsiElement> implements ElementManipulator<T> {
  public abstract T handleContentChange(T element, TextRange range, String newContent) throws IncorrectOperationException;

  @Override
  public T handleContentChange(T element, String newContent) throws IncorrectOperationException {
    return handleContentChange(element, TextRange.from(0, element.getTextLength()), newContent);
  }
}
