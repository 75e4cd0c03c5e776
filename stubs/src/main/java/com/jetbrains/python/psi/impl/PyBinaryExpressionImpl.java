// Stand-in for the host Python plug-in's PyBinaryExpressionImpl: "left <operator> right", an expression.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyExpression;

public class PyBinaryExpressionImpl extends PyElementImpl implements PyExpression {
  public PyBinaryExpressionImpl(ASTNode node) {
    super(node);
  }
}
