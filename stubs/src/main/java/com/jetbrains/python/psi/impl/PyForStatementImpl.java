// Stand-in for the host Python plug-in's PyForStatementImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyForStatement;

public class PyForStatementImpl extends PyElementImpl implements PyForStatement {
  public PyForStatementImpl(ASTNode node) {
    super(node);
  }
}
