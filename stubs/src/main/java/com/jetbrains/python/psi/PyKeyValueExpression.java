// Stand-in for the host Python plug-in's PyKeyValueExpression: "key: value" in a dict display.
package com.jetbrains.python.psi;

public interface PyKeyValueExpression extends PyExpression {
  PyExpression getKey();

  PyExpression getValue();
}
