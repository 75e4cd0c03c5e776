// Stand-in for the host Python plug-in's simple-statement PSI classes (expression, pass, return, import ...).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyStatement;

public class PyStatementImpl extends PyElementImpl implements PyStatement {
  public PyStatementImpl(ASTNode node) {
    super(node);
  }
}
