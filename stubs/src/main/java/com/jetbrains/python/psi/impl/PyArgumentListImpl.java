// Stand-in for the host Python plug-in's PyArgumentListImpl: the expressions between a call's parentheses.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeywordArgument;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class PyArgumentListImpl extends PyElementImpl implements PyArgumentList {
  public PyArgumentListImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PyExpression[] getArguments() {
    List<PyExpression> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyExpression) result.add((PyExpression)child);
    }
    return result.toArray(PyExpression.EMPTY_ARRAY);
  }

  @Override
  public Collection<PyExpression> getArgumentExpressions() {
    return Arrays.asList(getArguments());
  }

  @Override
  public PyKeywordArgument getKeywordArgument(String name) {
    for (PyExpression argument : getArguments()) {
      if (argument instanceof PyKeywordArgument && name.equals(((PyKeywordArgument)argument).getKeyword())) {
        return (PyKeywordArgument)argument;
      }
    }
    return null;
  }

  @Override
  public PyCallExpression getCallExpression() {
    return getParent() instanceof PyCallExpression ? (PyCallExpression)getParent() : null;
  }
}
