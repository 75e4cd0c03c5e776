// Stand-in for the host Python plug-in's PyKeyValueExpressionImpl: the expressions before and after the colon.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeyValueExpression;

public class PyKeyValueExpressionImpl extends PyElementImpl implements PyKeyValueExpression {
  public PyKeyValueExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PyExpression getKey() {
    return findChildByClass(PyExpression.class);
  }

  @Override
  public PyExpression getValue() {
    PyExpression key = getKey();
    for (PsiElement child = key == null ? null : key.getNextSibling(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyExpression) return (PyExpression)child;
    }
    return null;
  }
}
