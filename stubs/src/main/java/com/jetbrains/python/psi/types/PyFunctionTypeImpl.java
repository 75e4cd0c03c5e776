// Stand-in for the host Python plug-in's PyFunctionTypeImpl: the type of a function object (no parameters or return
// type inferred).
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.PyCallable;

public class PyFunctionTypeImpl extends PyCallableTypeImpl implements PyFunctionType {
  private final PyCallable myCallable;

  public PyFunctionTypeImpl(PyCallable callable) {
    super(java.util.List.of(), null);
    myCallable = callable;
  }

  @Override
  public PyCallable getCallable() {
    return myCallable;
  }
}
