// Stand-in for the host Python plug-in's PyParameterListImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.PyParameterList;

import java.util.ArrayList;
import java.util.List;

public class PyParameterListImpl extends PyElementImpl implements PyParameterList {
  public PyParameterListImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PyParameter[] getParameters() {
    List<PyParameter> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyParameter) result.add((PyParameter)child);
    }
    return result.toArray(new PyParameter[0]);
  }
}
