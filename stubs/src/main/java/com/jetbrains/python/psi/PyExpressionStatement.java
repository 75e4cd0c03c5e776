// Stand-in for the host Python plug-in's PyExpressionStatement: an expression written as a statement.
package com.jetbrains.python.psi;

public interface PyExpressionStatement extends PyStatement {
}
