// Stand-in for the host Python plug-in's PyParameterList.
package com.jetbrains.python.psi;

public interface PyParameterList extends PyElement {
  PyParameter[] getParameters();

  default PyNamedParameter findParameterByName(String name) {
    for (PyParameter parameter : getParameters()) {
      if (parameter instanceof PyNamedParameter named && name.equals(named.getName())) return named;
    }
    return null;
  }
}
