// Stand-in for the host Python plug-in's PySubscriptionExpressionImpl: the operand and the index.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PySubscriptionExpression;

public class PySubscriptionExpressionImpl extends PyElementImpl implements PySubscriptionExpression {
  public PySubscriptionExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PyExpression getOperand() {
    return findChildByClass(PyExpression.class);
  }

  @Override
  public PyExpression getIndexExpression() {
    PyExpression operand = getOperand();
    for (PsiElement child = operand == null ? null : operand.getNextSibling(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyExpression) return (PyExpression)child;
    }
    return null;
  }

  @Override
  public PyExpression getQualifier() {
    return getOperand();
  }

  @Override
  public String getReferencedName() {
    // This stub always returns null; the host returns the special method the subscription stands
    // for, which is __getitem__, __setitem__ or __delitem__ depending on how the expression is
    // used.
    return null;
  }

  @Override
  public QualifiedName asQualifiedName() {
    return null;
  }
}
