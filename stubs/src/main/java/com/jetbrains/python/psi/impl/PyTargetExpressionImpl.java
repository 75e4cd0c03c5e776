// Stand-in for the host Python plug-in's PyTargetExpressionImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyTargetExpression;

public class PyTargetExpressionImpl extends PyElementImpl implements PyTargetExpression {
  public PyTargetExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public ASTNode getNameElement() {
    return getIdentifierNode();
  }

  @Override
  public String getName() {
    ASTNode name = getNameElement();
    return name == null ? null : name.getText();
  }

  @Override
  public PyExpression getQualifier() {
    return getFirstChild() instanceof PyExpression ? (PyExpression)getFirstChild() : null;
  }

  @Override
  public String getReferencedName() {
    return getName();
  }

  @Override
  public QualifiedName asQualifiedName() {
    return PyReferenceExpressionImpl.qualifiedName(this);
  }
}
