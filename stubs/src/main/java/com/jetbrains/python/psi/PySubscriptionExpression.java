// Stand-in for the host Python plug-in's PySubscriptionExpression: "operand[index]".
package com.jetbrains.python.psi;

public interface PySubscriptionExpression extends PyQualifiedExpression {
  PyExpression getOperand();

  PyExpression getIndexExpression();
}
