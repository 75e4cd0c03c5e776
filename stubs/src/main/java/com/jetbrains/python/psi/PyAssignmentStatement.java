// Stand-in for the host Python plug-in's PyAssignmentStatement.
package com.jetbrains.python.psi;

public interface PyAssignmentStatement extends PyStatement {
  PyExpression[] getTargets();

  PyExpression getAssignedValue();

  default PyExpression getLeftHandSideExpression() {
    PyExpression[] targets = getTargets();
    return targets.length == 0 ? null : targets[0];
  }

  default boolean isAssignmentTo(String name) {
    for (PyExpression target : getTargets()) {
      if (target instanceof PyTargetExpression && name.equals(target.getName())) return true;
    }
    return false;
  }
}
