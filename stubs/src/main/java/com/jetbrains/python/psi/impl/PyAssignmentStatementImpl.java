// Stand-in for the host Python plug-in's PyAssignmentStatementImpl: the expressions before an '=' are targets.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyExpression;

import java.util.ArrayList;
import java.util.List;

public class PyAssignmentStatementImpl extends PyElementImpl implements PyAssignmentStatement {
  public PyAssignmentStatementImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PyExpression[] getTargets() {
    List<PyExpression> result = new ArrayList<>();
    PyExpression last = null;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyExpression) last = (PyExpression)child;
      else if (child.getNode().getElementType() == PyTokenTypes.EQ && last != null) result.add(last);
    }
    return result.toArray(PyExpression.EMPTY_ARRAY);
  }

  @Override
  public PyExpression getAssignedValue() {
    PyExpression last = null;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyExpression) last = (PyExpression)child;
    }
    return last;
  }
}
