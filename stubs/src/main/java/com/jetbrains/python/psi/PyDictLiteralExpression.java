// Stand-in for the host Python plug-in's PyDictLiteralExpression.
package com.jetbrains.python.psi;

public interface PyDictLiteralExpression extends PySequenceExpression, Iterable<PyKeyValueExpression> {
  @Override
  PyKeyValueExpression[] getElements();
}
