// Stand-in for the host Python plug-in's PyWithStatementImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyWithStatement;

public class PyWithStatementImpl extends PyElementImpl implements PyWithStatement {
  public PyWithStatementImpl(ASTNode node) {
    super(node);
  }
}
