// Stand-in for the host Python plug-in's PyListLiteralExpressionImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyListLiteralExpression;

public class PyListLiteralExpressionImpl extends PySequenceExpressionImpl implements PyListLiteralExpression {
  public PyListLiteralExpressionImpl(ASTNode node) {
    super(node);
  }

  /** A new last element: after the last one and its comma (a comma put in where it has none), or before the ']'. */
  @Override
  public PsiElement add(PsiElement element) {
    PyExpression[] elements = getElements();
    if (elements.length == 0) return addBefore(element, getLastChild());
    PsiElement last = elements[elements.length - 1];
    PsiElement next = com.intellij.psi.util.PsiTreeUtil.skipWhitespacesForward(last);
    if (next != null && ",".equals(next.getText())) return addAfter(element, next);
    int end = last.getTextRange().getEndOffset();
    return com.intellij.psi.PsiDocumentManager.getInstance(getProject()).changeText(getContainingFile(), end, end, ",", element, "");
  }
}
