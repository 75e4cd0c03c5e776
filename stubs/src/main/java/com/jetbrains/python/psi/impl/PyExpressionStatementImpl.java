// Stand-in for the host Python plug-in's PyExpressionStatementImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyExpressionStatement;

public class PyExpressionStatementImpl extends PyStatementImpl implements PyExpressionStatement {
  public PyExpressionStatementImpl(ASTNode node) {
    super(node);
  }
}
