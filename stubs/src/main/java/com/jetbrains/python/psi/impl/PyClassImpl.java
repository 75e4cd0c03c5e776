// Stand-in for the host Python plug-in's PyClassImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.codeInsight.controlflow.ScopeOwner;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyStatementList;

import java.util.ArrayList;
import java.util.List;

public class PyClassImpl extends PyElementImpl implements PyClass, ScopeOwner {
  public PyClassImpl(ASTNode node) {
    super(node);
  }

  @Override
  public String getName() {
    ASTNode name = getIdentifierNode();
    return name == null ? null : name.getText();
  }

  @Override
  public PyStatementList getStatementList() {
    return findChildByClass(PyStatementList.class);
  }

  @Override
  public PyFunction[] getMethods() {
    List<PyFunction> result = new ArrayList<>();
    PyStatementList list = getStatementList();
    if (list != null) {
      for (PyStatement statement : list.getStatements()) {
        if (statement instanceof PyFunction) result.add((PyFunction)statement);
      }
    }
    return result.toArray(new PyFunction[0]);
  }
}
