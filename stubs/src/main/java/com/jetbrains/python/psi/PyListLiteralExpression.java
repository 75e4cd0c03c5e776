// Stand-in for the host Python plug-in's PyListLiteralExpression.
package com.jetbrains.python.psi;

public interface PyListLiteralExpression extends PySequenceExpression {
}
