// Stand-in for the host Python plug-in's PyReturnStatement.
package com.jetbrains.python.psi;

public interface PyReturnStatement extends PyStatement {
  PyExpression getExpression();
}
