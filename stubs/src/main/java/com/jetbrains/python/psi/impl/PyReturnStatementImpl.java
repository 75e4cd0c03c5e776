// Stand-in for the host Python plug-in's PyReturnStatementImpl: the returned expression is its expression child.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyReturnStatement;

public class PyReturnStatementImpl extends PyElementImpl implements PyReturnStatement {
  public PyReturnStatementImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PyExpression getExpression() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyExpression) return (PyExpression)child;
    }
    return null;
  }
}
