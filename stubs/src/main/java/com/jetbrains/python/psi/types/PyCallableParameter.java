// Stand-in for the host Python plug-in's PyCallableParameter: a parameter of a callable type.
package com.jetbrains.python.psi.types;

public interface PyCallableParameter {
  String getName();

  PyType getType(TypeEvalContext context);
}
