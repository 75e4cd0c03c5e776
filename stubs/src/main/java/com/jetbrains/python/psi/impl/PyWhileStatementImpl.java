// Stand-in for the host Python plug-in's PyWhileStatementImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyWhileStatement;

public class PyWhileStatementImpl extends PyElementImpl implements PyWhileStatement {
  public PyWhileStatementImpl(ASTNode node) {
    super(node);
  }
}
