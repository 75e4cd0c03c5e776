// Stand-in for the host Python plug-in's PyKeywordArgumentImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeywordArgument;

public class PyKeywordArgumentImpl extends PyElementImpl implements PyKeywordArgument {
  public PyKeywordArgumentImpl(ASTNode node) {
    super(node);
  }

  @Override
  public String getKeyword() {
    ASTNode name = getIdentifierNode();
    return name == null ? null : name.getText();
  }

  /** A keyword argument is named by its keyword. */
  @Override
  public String getName() {
    return getKeyword();
  }

  @Override
  public PyExpression getValueExpression() {
    return findChildByClass(PyExpression.class);
  }
}
