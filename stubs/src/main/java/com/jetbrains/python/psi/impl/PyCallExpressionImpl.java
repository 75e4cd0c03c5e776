// Stand-in for the host Python plug-in's PyCallExpressionImpl: a callee and its argument list.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.resolve.PyResolveContext;

import java.util.ArrayList;
import java.util.List;

public class PyCallExpressionImpl extends PyElementImpl implements PyCallExpression {
  public PyCallExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PyExpression getCallee() {
    return getFirstChild() instanceof PyExpression ? (PyExpression)getFirstChild() : null;
  }

  @Override
  public PyExpression[] getArguments() {
    List<PyExpression> result = new ArrayList<>();
    PsiElement list = findChildByType(PyElementTypes.ARGUMENT_LIST);
    if (list != null) {
      for (PsiElement child = list.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof PyExpression) result.add((PyExpression)child);
      }
    }
    return result.toArray(PyExpression.EMPTY_ARRAY);
  }

  @Override
  public <T extends PsiElement> T getArgument(int index, Class<T> argClass) {
    PyExpression[] arguments = getArguments();
    return index < arguments.length && argClass.isInstance(arguments[index]) ? argClass.cast(arguments[index]) : null;
  }

  @Override
  public PyExpression getKeywordArgument(String keyword) {
    for (PyExpression argument : getArguments()) {
      if (argument instanceof PyKeywordArgument && keyword.equals(((PyKeywordArgument)argument).getKeyword())) {
        return ((PyKeywordArgument)argument).getValueExpression();
      }
    }
    return null;
  }

  /** Callees are not resolved here. */
  @Override
  public List<PyCallable> multiResolveCalleeFunction(PyResolveContext resolveContext) {
    return new ArrayList<>();
  }
}
