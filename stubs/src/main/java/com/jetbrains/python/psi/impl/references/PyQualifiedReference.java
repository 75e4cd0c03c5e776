// Stand-in for the host Python plug-in's PyQualifiedReference: the reference of a qualified name (a.b); qualifiers'
// types are not inferred here, so it resolves to nothing.
package com.jetbrains.python.psi.impl.references;

import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;

public class PyQualifiedReference extends PyReferenceImpl {
  public PyQualifiedReference(PyQualifiedExpression element, PyResolveContext context) {
    super(element, context);
  }

  protected PyQualifiedReference copyWithResolveContext(PyResolveContext context) {
    return new PyQualifiedReference(myElement, context);
  }
}
