// Stand-in for the IDE host's ElementManipulator: changes the text of an element in place.
package com.intellij.psi;

import com.intellij.util.IncorrectOperationException;

public interface ElementManipulator<T extends PsiElement> {
  T handleContentChange(T element, String newContent) throws IncorrectOperationException;

  default T handleContentChange(T element, com.intellij.openapi.util.TextRange range, String newContent) throws IncorrectOperationException {
    String text = element.getText();
    return handleContentChange(element, text.substring(0, range.getStartOffset()) + newContent + text.substring(range.getEndOffset()));
  }
}
