// Stand-in for the host Python plug-in's PyNumericLiteralExpression.
package com.jetbrains.python.psi;

public interface PyNumericLiteralExpression extends PyExpression {
}
