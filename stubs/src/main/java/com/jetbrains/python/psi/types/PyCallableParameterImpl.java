// Stand-in for the host Python plug-in's PyCallableParameterImpl.
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.PyExpression;

public final class PyCallableParameterImpl implements PyCallableParameter {
  private final String myName;
  private final PyType myType;
  private final PyExpression myDefaultValue;

  private PyCallableParameterImpl(String name, PyType type, PyExpression defaultValue) {
    myName = name;
    myType = type;
    myDefaultValue = defaultValue;
  }

  public static PyCallableParameter nonPsi(String name, PyType type, PyExpression defaultValue) {
    return new PyCallableParameterImpl(name, type, defaultValue);
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public PyType getType(TypeEvalContext context) {
    return myType;
  }

  public PyExpression getDefaultValue() {
    return myDefaultValue;
  }

  public static PyCallableParameter nonPsi(String name, PyType type) {
    return nonPsi(name, type, null);
  }
}
