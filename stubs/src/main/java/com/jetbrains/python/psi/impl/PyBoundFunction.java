// Stand-in for the host Python plug-in's PyBoundFunction: only what this plug-in calls (a method seen as a function
// bound to its instance: the same node).
package com.jetbrains.python.psi.impl;

import com.jetbrains.python.psi.PyFunction;

public class PyBoundFunction extends PyFunctionImpl {
  public PyBoundFunction(PyFunction function) {
    super(function.getNode());
  }
}
