// Stand-in for the host Python plug-in's PyTypeProviderBase: a type provider that knows nothing unless told.
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.PyReferenceExpression;

public abstract class PyTypeProviderBase implements PyTypeProvider {
  @Override
  public PyType getReferenceExpressionType(PyReferenceExpression referenceExpression, TypeEvalContext context) {
    return null;
  }
}
