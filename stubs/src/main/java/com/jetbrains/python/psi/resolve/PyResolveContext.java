// Stand-in for the host Python plug-in's PyResolveContext.
package com.jetbrains.python.psi.resolve;

import com.jetbrains.python.psi.types.TypeEvalContext;

public final class PyResolveContext {
  private static final PyResolveContext DEFAULT = new PyResolveContext();

  private PyResolveContext() {
  }

  public static PyResolveContext defaultContext() {
    return DEFAULT;
  }

  public static PyResolveContext noImplicits() {
    return DEFAULT;
  }

  /**
   * Ignores the argument and returns this; the host returns a copy holding it.
   */
  public PyResolveContext withTypeEvalContext(TypeEvalContext context) {
    return this;
  }

  public static PyResolveContext defaultContext(TypeEvalContext context) {
    return DEFAULT;
  }

  public TypeEvalContext getTypeEvalContext() {
    return TypeEvalContext.codeInsightFallback(null);
  }
}
