// Stand-in for the IDE host's AbstractElementManipulator: changes the text of an element in a range.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public abstract class AbstractElementManipulator<T extends PsiElement> implements ElementManipulator<T> {
  public abstract T handleContentChange(T element, TextRange range, String newContent);

  @Override
  public T handleContentChange(T element, String newContent) {
    return handleContentChange(element, getRangeInElement(element), newContent);
  }

  public TextRange getRangeInElement(T element) {
    return new TextRange(0, element.getTextLength());
  }
}
