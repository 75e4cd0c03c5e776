// Stand-in for the host Python plug-in's PyAugAssignmentStatementImpl: the target and the value added.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyAugAssignmentStatement;
import com.jetbrains.python.psi.PyExpression;

public class PyAugAssignmentStatementImpl extends PyElementImpl implements PyAugAssignmentStatement {
  public PyAugAssignmentStatementImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PyExpression getTarget() {
    return findChildByClass(PyExpression.class);
  }

  @Override
  public PyExpression getValue() {
    PyExpression target = getTarget();
    for (PsiElement child = target == null ? null : target.getNextSibling(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyExpression) return (PyExpression)child;
    }
    return null;
  }
}
