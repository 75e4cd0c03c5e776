// Stand-in for the host Python plug-in's StringLiteralExpression: a string literal's value.
package com.jetbrains.python.psi;

public interface StringLiteralExpression extends PyExpression {
  String getStringValue();
}
