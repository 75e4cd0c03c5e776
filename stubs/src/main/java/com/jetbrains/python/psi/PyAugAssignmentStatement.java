// Stand-in for the host Python plug-in's PyAugAssignmentStatement: "target += value".
package com.jetbrains.python.psi;

public interface PyAugAssignmentStatement extends PyStatement {
  PyExpression getTarget();

  PyExpression getValue();
}
