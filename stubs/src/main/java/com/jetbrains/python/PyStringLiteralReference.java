// Stand-in for the host Python plug-in's PyStringLiteralReference: a reference from the value of a string literal.
package com.jetbrains.python;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.jetbrains.python.psi.PyStringLiteralExpression;

public abstract class PyStringLiteralReference implements PsiReference {
  protected final PyStringLiteralExpression myStringLiteral;
  protected final PyStringLiteralExpression myElement;

  public PyStringLiteralReference(PyStringLiteralExpression element) {
    myStringLiteral = element;
    myElement = element;
  }

  public PyStringLiteralReference(com.jetbrains.python.psi.StringLiteralExpression element) {
    this((PyStringLiteralExpression)element);
  }

  /** Resolves as on a user's request (navigation). */
  public PsiElement userInitiatedResolve() {
    return resolve();
  }

  @Override
  public PsiElement getElement() {
    return myStringLiteral;
  }

  @Override
  public TextRange getRangeInElement() {
    return ElementManipulators.getValueTextRange(myStringLiteral);
  }
}
