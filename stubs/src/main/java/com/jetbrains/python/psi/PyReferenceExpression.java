// Stand-in for the host Python plug-in's PyReferenceExpression.
package com.jetbrains.python.psi;

public interface PyReferenceExpression extends PyQualifiedExpression {
  String getName();
}
