// Stand-in for the IDE host's BaseReference: only what this plug-in calls (the host Python plug-in's reference base).
package com.jetbrains.python;

/**
 * handleElementRename leaves the text as it is and bindToElement returns null, so renaming or
 * rebinding through these references edits nothing, where the PsiReference contract expects the
 * reference text to change.
 */
public abstract class BaseReference implements com.intellij.psi.PsiReference, com.jetbrains.python.psi.PsiReferenceEx {
  protected final com.intellij.psi.PsiElement myElement;

  protected BaseReference(com.intellij.psi.PsiElement element) {
    myElement = element;
  }

  @Override
  public com.intellij.psi.PsiElement getElement() {
    return myElement;
  }

  @Override
  public com.intellij.openapi.util.TextRange getRangeInElement() {
    return new com.intellij.openapi.util.TextRange(0, myElement.getTextLength());
  }

  @Override
  public String getCanonicalText() {
    return getRangeInElement().substring(myElement.getText());
  }

  @Override
  public boolean isReferenceTo(com.intellij.psi.PsiElement element) {
    return element != null && element.equals(resolve());
  }

  @Override
  public com.intellij.lang.annotation.HighlightSeverity getUnresolvedHighlightSeverity(com.jetbrains.python.psi.types.TypeEvalContext context) {
    return com.intellij.lang.annotation.HighlightSeverity.WARNING;
  }

  @Override
  public String getUnresolvedDescription() {
    return null;
  }

  @Override
  public boolean isSoft() {
    return false;
  }

  @Override
  public com.intellij.psi.PsiElement handleElementRename(String newElementName) {
    return myElement;
  }

  @Override
  public com.intellij.psi.PsiElement bindToElement(com.intellij.psi.PsiElement element) {
    return null;
  }
}
