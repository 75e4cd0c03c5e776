// Stand-in for the host Python plug-in's PyTypeProviderBase: a type provider that knows nothing unless told.
package com.jetbrains.python.psi.types;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyCallSiteExpression;
import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyReferenceExpression;

public abstract class PyTypeProviderBase implements PyTypeProvider {
  @Override
  public PyType getReferenceExpressionType(PyReferenceExpression referenceExpression, TypeEvalContext context) {
    return null;
  }

  @Override
  public PyType getReferenceType(PsiElement referenceTarget, TypeEvalContext context, PsiElement anchor) {
    return null;
  }

  public Ref<PyType> getParameterType(PyNamedParameter param, PyFunction func, TypeEvalContext context) {
    return null;
  }

  @Override
  public Ref<PyType> getReturnType(PyCallable callable, TypeEvalContext context) {
    return null;
  }

  @Override
  public Ref<PyType> getCallType(PyFunction function, PyCallSiteExpression callSite, TypeEvalContext context) {
    return null;
  }

}
