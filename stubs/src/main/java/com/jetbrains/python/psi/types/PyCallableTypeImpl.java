// Stand-in for the host Python plug-in's PyCallableTypeImpl: a callable with parameters and a return type.
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyCallSiteExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;

import java.util.Collections;
import java.util.List;

public class PyCallableTypeImpl implements PyCallableType {
  private final List<PyCallableParameter> myParameters;
  private final PyType myReturnType;

  public PyCallableTypeImpl(List<PyCallableParameter> parameters, PyType returnType) {
    myParameters = parameters;
    myReturnType = returnType;
  }

  public List<PyCallableParameter> getParameters(TypeEvalContext context) {
    return myParameters;
  }

  @Override public PyType getReturnType(TypeEvalContext context) { return myReturnType; }

  @Override public PyType getCallType(TypeEvalContext context, PyCallSiteExpression callSite) { return myReturnType; }

  @Override
  public List<? extends RatedResolveResult> resolveMember(String name, PyExpression location, AccessDirection direction,
                                                          PyResolveContext resolveContext) {
    return Collections.emptyList();
  }

  @Override public Object[] getCompletionVariants(String completionPrefix, PsiElement location, ProcessingContext context) { return new Object[0]; }

  /**
   * This stub always gives the fixed name "callable", unlike the real type, whose name lists its
   * parameter types and its return type.
   */
  @Override public String getName() { return "callable"; }

  @Override public boolean isBuiltin() { return false; }

  @Override public void assertValid(String message) { }
}
