// Stand-in for the host Python plug-in's PyCallable.
package com.jetbrains.python.psi;

public interface PyCallable extends PyTypedElement, PyQualifiedNameOwner {
  /** The callable as a method: a function defined in a class, else null. */
  default PyFunction asMethod() {
    return this instanceof PyFunction function && function.getContainingClass() != null ? function : null;
  }
}
