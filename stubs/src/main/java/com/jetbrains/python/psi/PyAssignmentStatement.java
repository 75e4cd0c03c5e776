// Stand-in for the host Python plug-in's PyAssignmentStatement.
package com.jetbrains.python.psi;

public interface PyAssignmentStatement extends PyStatement {
  PyExpression[] getTargets();

  PyExpression getAssignedValue();
}
