// Stand-in for the host Python plug-in's PyExpression.
package com.jetbrains.python.psi;

public interface PyExpression extends PyTypedElement {
  String getName();

  PyExpression[] EMPTY_ARRAY = new PyExpression[0];
}
