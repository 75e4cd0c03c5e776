// Stand-in for the host Python plug-in's PySequenceExpression: a list, tuple or set display.
package com.jetbrains.python.psi;

public interface PySequenceExpression extends PyExpression {
  PyExpression[] getElements();
}
