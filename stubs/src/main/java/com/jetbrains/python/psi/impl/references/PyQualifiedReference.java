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

  /** The attributes assigned to the qualified name in the scope of the anchor (none without the Python engine). */
  public static java.util.Collection<com.jetbrains.python.psi.PyExpression> collectAssignedAttributes(
    com.intellij.psi.util.QualifiedName qualifiedName, com.intellij.psi.PsiElement anchor) {
    return java.util.Collections.emptyList();
  }

  protected PyQualifiedReference copyWithResolveContext(PyResolveContext context) {
    return new PyQualifiedReference(myElement, context);
  }
}
