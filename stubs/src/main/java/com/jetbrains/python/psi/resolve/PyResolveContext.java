// Stand-in for the host Python plug-in's PyResolveContext.
package com.jetbrains.python.psi.resolve;

public final class PyResolveContext {
  private static final PyResolveContext DEFAULT = new PyResolveContext();

  private PyResolveContext() {
  }

  public static PyResolveContext defaultContext() {
    return DEFAULT;
  }
}
