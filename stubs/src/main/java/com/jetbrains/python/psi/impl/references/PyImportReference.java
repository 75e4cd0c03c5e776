// Stand-in for the host Python plug-in's PyImportReference: the reference of a name in an import statement.
package com.jetbrains.python.psi.impl.references;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.impl.PyReferenceExpressionImpl;
import com.jetbrains.python.psi.resolve.PyResolveContext;

public class PyImportReference extends PyReferenceImpl {
  public PyImportReference(PyQualifiedExpression element, PyResolveContext context) {
    super(element, context);
  }

  public static PyImportReference forElement(PyReferenceExpressionImpl expression, PsiElement importParent, PyResolveContext context) {
    return new PyImportReference(expression, context);
  }
}
