// Stand-in for the host Python plug-in's PyFunctionType: only what this plug-in calls (the type of a function).
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.PyCallable;

public interface PyFunctionType extends PyCallableType {
  PyCallable getCallable();
}
