// Stand-in for the host Python plug-in's PyReferenceExpression.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiPolyVariantReference;
import com.jetbrains.python.psi.resolve.PyResolveContext;

public interface PyReferenceExpression extends PyQualifiedExpression, PyReferenceOwner {
  String getName();

  PsiPolyVariantReference getReference(PyResolveContext context);
}
