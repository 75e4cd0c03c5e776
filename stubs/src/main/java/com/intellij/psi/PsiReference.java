// Stand-in for the IDE host's PsiReference: only what this plug-in calls or implements.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  PsiElement getElement();

  TextRange getRangeInElement();

  PsiElement resolve();

  default String getCanonicalText() {
    return getRangeInElement().substring(getElement().getText());
  }

  /**
   * A rename changes no text here; the host's PsiReferenceBase writes the new name in through a
   * manipulator.
   */
  default PsiElement handleElementRename(String newElementName) throws com.intellij.util.IncorrectOperationException {
    return getElement();
  }

  default PsiElement bindToElement(PsiElement element) throws com.intellij.util.IncorrectOperationException {
    return getElement();
  }

  default boolean isReferenceTo(PsiElement element) {
    return resolve() == element;
  }

  default Object[] getVariants() {
    return new Object[0];
  }

  default boolean isSoft() {
    return false;
  }
}
