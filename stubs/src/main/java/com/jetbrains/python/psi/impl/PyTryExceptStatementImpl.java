// Stand-in for the host Python plug-in's PyTryExceptStatementImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyTryExceptStatement;

public class PyTryExceptStatementImpl extends PyElementImpl implements PyTryExceptStatement {
  public PyTryExceptStatementImpl(ASTNode node) {
    super(node);
  }
}
