// Stand-in for the host Python plug-in's PyFunctionType: the type of a function object.
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.PyCallable;

public interface PyFunctionType extends PyCallableType {
  PyCallable getCallable();
}
