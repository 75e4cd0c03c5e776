// Stand-in for the IDE host Python plug-in's PyType: the type of a Python value.
package com.jetbrains.python.psi.types;

public interface PyType {
}
