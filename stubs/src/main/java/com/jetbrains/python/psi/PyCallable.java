// Stand-in for the host Python plug-in's PyCallable.
package com.jetbrains.python.psi;

public interface PyCallable extends PyTypedElement, PyQualifiedNameOwner {
}
