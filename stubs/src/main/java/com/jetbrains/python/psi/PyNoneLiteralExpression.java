// Stand-in for the host Python plug-in's PyNoneLiteralExpression.
package com.jetbrains.python.psi;

public interface PyNoneLiteralExpression extends PyExpression {
}
