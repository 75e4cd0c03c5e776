// Stand-in for the host Python plug-in's PyClassLikeType.
package com.jetbrains.python.psi.types;

public interface PyClassLikeType extends PyCallableType {
  /** The stand-in infers no call results. */
  default PyType getReturnType(TypeEvalContext context) {
    return null;
  }

  default PyType getCallType(TypeEvalContext context, com.jetbrains.python.psi.PyCallSiteExpression callSite) {
    return null;
  }

  default String getClassQName() {
    return null;
  }
}
