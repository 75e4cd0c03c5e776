package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.python.psi.impl.PyReferenceExpressionImpl;
import com.jetbrains.python.psi.resolve.PyResolveContext;

/**
 * A name in a Cython file. Inside a cimport element or as the module of a from-cimport statement its reference
 * is a CythonImportReference, which resolves to definition files.
 */
public class CythonReferenceExpression extends PyReferenceExpressionImpl {
  public CythonReferenceExpression(ASTNode astNode) {
    super(astNode);
  }

  @Override
  public PsiReference getReference() {
    // Walks up through a dotted name such as "a.b.c". The first ancestor that is not a reference
    // decides which reference is used.
    for (PsiElement parent = getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof CythonCImportElement ||
          parent.getNode().getElementType() == CythonElementTypes.FROM_CIMPORT_STATEMENT) {
        return new CythonImportReference(this, PyResolveContext.defaultContext());
      }
      // Only qualifier chains are climbed, so a name deeper inside a cimport statement keeps the
      // default reference.
      if (!(parent instanceof CythonReferenceExpression)) break;
    }
    return super.getReference();
  }
}
