// Stand-in for the host Python plug-in's PyStatementListImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyStatementList;

import java.util.ArrayList;
import java.util.List;

public class PyStatementListImpl extends PyElementImpl implements PyStatementList {
  public PyStatementListImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PyStatement[] getStatements() {
    List<PyStatement> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyStatement) result.add((PyStatement)child);
    }
    return result.toArray(new PyStatement[0]);
  }
}
