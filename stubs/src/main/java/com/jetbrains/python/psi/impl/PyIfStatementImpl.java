// Stand-in for the host Python plug-in's PyIfStatementImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyIfStatement;

public class PyIfStatementImpl extends PyElementImpl implements PyIfStatement {
  public PyIfStatementImpl(ASTNode node) {
    super(node);
  }
}
