// Stand-in for the host Python plug-in's PyBoolLiteralExpression.
package com.jetbrains.python.psi;

public interface PyBoolLiteralExpression extends PyExpression {
  boolean getValue();
}
