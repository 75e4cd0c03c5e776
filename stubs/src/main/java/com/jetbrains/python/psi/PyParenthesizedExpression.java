// Stand-in for the host Python plug-in's PyParenthesizedExpression.
package com.jetbrains.python.psi;

public interface PyParenthesizedExpression extends PyExpression {
  PyExpression getContainedExpression();
}
