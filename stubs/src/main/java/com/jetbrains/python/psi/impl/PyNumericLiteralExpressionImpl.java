// Stand-in for the host Python plug-in's PyNumericLiteralExpressionImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyNumericLiteralExpression;

public class PyNumericLiteralExpressionImpl extends PyElementImpl implements PyNumericLiteralExpression {
  public PyNumericLiteralExpressionImpl(ASTNode node) {
    super(node);
  }
}
