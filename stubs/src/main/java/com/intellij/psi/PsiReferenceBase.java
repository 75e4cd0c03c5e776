// Stand-in for the IDE host's PsiReferenceBase: a reference from an element, over its whole text by default.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;

  private TextRange myRangeInElement;

  public PsiReferenceBase(T element) {
    myElement = element;
  }

  public PsiReferenceBase(T element, TextRange rangeInElement, boolean soft) {
    // The soft flag is ignored here, so isSoft stays false; the IDE's class keeps it.
    this(element, rangeInElement);
  }

  public PsiReferenceBase(T element, TextRange rangeInElement) {
    myElement = element;
    myRangeInElement = rangeInElement;
  }

  @Override
  public T getElement() {
    return myElement;
  }

  @Override
  public TextRange getRangeInElement() {
    return myRangeInElement != null ? myRangeInElement : new TextRange(0, myElement.getTextLength());
  }
}
