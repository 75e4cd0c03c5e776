// Stand-in for the host Python plug-in's PyTargetExpressionImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeProvider;
import com.jetbrains.python.psi.types.TypeEvalContext;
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
  public PyExpression findAssignedValue() {
    if (!(getParent() instanceof PyAssignmentStatement)) return null;
    PyAssignmentStatement assignment = (PyAssignmentStatement)getParent();
    return assignment.getTargets().length > 0 && assignment.getAssignedValue() != this ? assignment.getAssignedValue() : null;
  }

  @Override
  public QualifiedName getCalleeName() {
    PyExpression value = findAssignedValue();
    PyExpression callee = value instanceof PyCallExpression ? ((PyCallExpression)value).getCallee() : null;
    return callee instanceof PyQualifiedExpression ? ((PyQualifiedExpression)callee).asQualifiedName() : null;
  }

  /** The first type a registered type provider gives for this target. */
  @Override
  public PyType getType(TypeEvalContext context, TypeEvalContext.Key key) {
    for (PyTypeProvider provider : PyTypeProvider.EP_NAME.getExtensionList()) {
      PyType type = provider.getReferenceType(this, context, null);
      if (type != null) return type;
    }
    return null;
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

  /** The type of the items iterating over the type gives; the stand-in knows collections only. */
  public static PyType getIterationType(PyType iterableType, PyExpression source, com.intellij.psi.PsiElement anchor,
                                        TypeEvalContext context) {
    if (iterableType instanceof com.jetbrains.python.psi.types.PyCollectionType) {
      return ((com.jetbrains.python.psi.types.PyCollectionType)iterableType).getIteratedItemType();
    }
    return null;
  }
}
