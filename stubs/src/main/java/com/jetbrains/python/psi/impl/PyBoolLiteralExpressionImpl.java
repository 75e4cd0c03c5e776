// Stand-in for the host Python plug-in's PyBoolLiteralExpressionImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyBoolLiteralExpression;

public class PyBoolLiteralExpressionImpl extends PyElementImpl implements PyBoolLiteralExpression {
  public PyBoolLiteralExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public boolean getValue() {
    return "True".equals(getText());
  }
}
