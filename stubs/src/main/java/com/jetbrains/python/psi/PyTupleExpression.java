// Stand-in for the host Python plug-in's PyTupleExpression.
package com.jetbrains.python.psi;

public interface PyTupleExpression extends PySequenceExpression, Iterable<PyExpression> {
}
