// Stand-in for the host Python plug-in's PyDictLiteralExpressionImpl: its "key: value" entries.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyKeyValueExpression;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PyDictLiteralExpressionImpl extends PyElementImpl implements PyDictLiteralExpression {
  public PyDictLiteralExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PyKeyValueExpression[] getElements() {
    List<PyKeyValueExpression> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyKeyValueExpression) result.add((PyKeyValueExpression)child);
    }
    return result.toArray(new PyKeyValueExpression[0]);
  }

  @Override
  public Iterator<PyKeyValueExpression> iterator() {
    return Arrays.asList(getElements()).iterator();
  }
}
