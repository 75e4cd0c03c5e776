// Stand-in for the host Python plug-in's PySubscriptionExpression: "operand[index]".
package com.jetbrains.python.psi;

public interface PySubscriptionExpression extends PyQualifiedExpression {
  PyExpression getOperand();

  PyExpression getIndexExpression();

  /** The operand under all nested subscriptions ("a" of "a[1][2]"). */
  default PyExpression getRootOperand() {
    PyExpression operand = getOperand();
    while (operand instanceof PySubscriptionExpression) operand = ((PySubscriptionExpression)operand).getOperand();
    return operand;
  }
}
