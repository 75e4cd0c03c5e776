// Stand-in for the host Python plug-in's PySequenceExpressionImpl: a display's element expressions, and the
// list, tuple and set displays made from it.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PySequenceExpression;
import java.util.ArrayList;
import java.util.List;

public class PySequenceExpressionImpl extends PyElementImpl implements PySequenceExpression {
  public PySequenceExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PyExpression[] getElements() {
    List<PyExpression> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyExpression) result.add((PyExpression)child);
    }
    return result.toArray(PyExpression.EMPTY_ARRAY);
  }
}
