// Stand-in for the host Python plug-in's PyParameterList.
package com.jetbrains.python.psi;

public interface PyParameterList extends PyElement {
  PyParameter[] getParameters();

  default boolean hasKeywordContainer() {
    for (PyParameter parameter : getParameters()) {
      if (parameter instanceof PyNamedParameter && ((PyNamedParameter)parameter).isKeywordContainer()) return true;
    }
    return false;
  }

  default boolean hasPositionalContainer() {
    for (PyParameter parameter : getParameters()) {
      if (parameter instanceof PyNamedParameter && ((PyNamedParameter)parameter).isPositionalContainer()) return true;
    }
    return false;
  }

  default PyNamedParameter findParameterByName(String name) {
    for (PyParameter parameter : getParameters()) {
      if (parameter instanceof PyNamedParameter named && name.equals(named.getName())) return named;
    }
    return null;
  }
}
