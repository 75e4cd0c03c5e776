// Stand-in for the host Python plug-in's PyTupleExpressionImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyTupleExpression;
import java.util.Arrays;
import java.util.Iterator;

public class PyTupleExpressionImpl extends PySequenceExpressionImpl implements PyTupleExpression {
  public PyTupleExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public Iterator<PyExpression> iterator() {
    return Arrays.asList(getElements()).iterator();
  }
}
