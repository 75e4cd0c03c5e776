// Stand-in for the host Python plug-in's PyParenthesizedExpressionImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyParenthesizedExpression;

public class PyParenthesizedExpressionImpl extends PyElementImpl implements PyParenthesizedExpression {
  public PyParenthesizedExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PyExpression getContainedExpression() {
    return findChildByClass(PyExpression.class);
  }
}
