// Stand-in for the host Python plug-in's PyTypedElement: an element whose type a TypeEvalContext asks it for.
package com.jetbrains.python.psi;

import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

public interface PyTypedElement extends PyElement {
  default PyType getType(TypeEvalContext context, TypeEvalContext.Key key) {
    return null;
  }
}
