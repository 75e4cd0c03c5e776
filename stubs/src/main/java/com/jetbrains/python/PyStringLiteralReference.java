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
  private final com.jetbrains.python.psi.StringLiteralExpression myLiteral;

  public PyStringLiteralReference(PyStringLiteralExpression element) {
    this((com.jetbrains.python.psi.StringLiteralExpression)element);
  }

  /** A literal that is not Python's (a template's) leaves the Python fields null. */
  public PyStringLiteralReference(com.jetbrains.python.psi.StringLiteralExpression element) {
    myLiteral = element;
    myStringLiteral = element instanceof PyStringLiteralExpression ? (PyStringLiteralExpression)element : null;
    myElement = myStringLiteral;
  }

  /** Resolves as on a user's request (navigation). */
  public PsiElement userInitiatedResolve() {
    return resolve();
  }

  @Override
  public PsiElement getElement() {
    return myLiteral;
  }

  @Override
  public TextRange getRangeInElement() {
    return ElementManipulators.getValueTextRange(myLiteral);
  }
}
