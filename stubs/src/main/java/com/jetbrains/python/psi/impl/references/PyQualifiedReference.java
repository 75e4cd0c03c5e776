// Stand-in for the host Python plug-in's PyQualifiedReference: the reference of a qualified name (a.b); resolving
// members needs the Python engine, so nothing resolves here.
package com.jetbrains.python.psi.impl.references;

import com.intellij.psi.ResolveResult;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;

public class PyQualifiedReference extends PyReferenceImpl {
  public PyQualifiedReference(PyQualifiedExpression element, PyResolveContext context) {
    super(element, context);
  }

  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    return ResolveResult.EMPTY_ARRAY;
  }

  protected PyQualifiedReference copyWithResolveContext(PyResolveContext context) {
    return new PyQualifiedReference(myElement, context);
  }
}
