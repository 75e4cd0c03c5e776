// Stand-in for the host Python plug-in's PyTypeChecker: types are mostly unknown here, and an unknown type matches.
package com.jetbrains.python.psi.types;

public final class PyTypeChecker {
  private PyTypeChecker() {
  }

  public static boolean match(PyType expected, PyType actual, TypeEvalContext context) {
    // Only equal types match here, unlike the plug-in, which also accepts subclasses.
    return expected == null || actual == null || expected.equals(actual);
  }
}
