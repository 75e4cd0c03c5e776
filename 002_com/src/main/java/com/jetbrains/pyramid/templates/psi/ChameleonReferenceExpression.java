package com.jetbrains.pyramid.templates.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.impl.PyReferenceExpressionImpl;

/**
 * A name in a Chameleon expression; it resolves as a Python reference.
 */
public class ChameleonReferenceExpression extends PyReferenceExpressionImpl {
  public ChameleonReferenceExpression(ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    // Appends the node type, so this reads differently from an ordinary Python reference
    // expression.
    return "ChameleonReferenceExpression:" + getNode().getElementType();
  }
}
