// Stand-in for the host Python plug-in's PyCallableType.
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.PyCallSiteExpression;

public interface PyCallableType extends PyType {
  PyType getReturnType(TypeEvalContext context);

  PyType getCallType(TypeEvalContext context, PyCallSiteExpression callSite);
}
