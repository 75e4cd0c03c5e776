// Stand-in for the host Python plug-in's PyParameterList.
package com.jetbrains.python.psi;

public interface PyParameterList extends PyElement {
  PyParameter[] getParameters();
}
