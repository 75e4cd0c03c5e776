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
  /** The type a call of a method gives, from its call site and the type of its qualifier. */
  protected interface ReturnTypeCallback {
    PyType getType(PyCallSiteExpression callSite, PyType qualifierType, TypeEvalContext context);
  }

  private final java.util.Map<String, java.util.Map<String, ReturnTypeCallback>> myMethodToReturnTypeMap = new java.util.HashMap<>();

  /** Calls of these methods of the class (by qualified name) give what the callback says. */
  protected void registerReturnType(String classQualifiedName, java.util.Collection<String> methods, ReturnTypeCallback callback) {
    java.util.Map<String, ReturnTypeCallback> byMethod = myMethodToReturnTypeMap.computeIfAbsent(classQualifiedName, k -> new java.util.HashMap<>());
    for (String method : methods) byMethod.put(method, callback);
  }

  /** Calls of these methods of the class give an instance of the class they are called on. */
  protected void registerSelfReturnType(String classQualifiedName, java.util.Collection<String> methods) {
    registerReturnType(classQualifiedName, methods,
                       (callSite, qualifierType, context) -> qualifierType instanceof PyClassType type ? type.toInstance() : null);
  }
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
  /** What the callback registered for the function's class and name gives, from the type of the callee's qualifier. */
  public Ref<PyType> getCallType(PyFunction function, PyCallSiteExpression callSite, TypeEvalContext context) {
    com.jetbrains.python.psi.PyClass owner = function.getContainingClass();
    java.util.Map<String, ReturnTypeCallback> byMethod = owner == null ? null : myMethodToReturnTypeMap.get(owner.getQualifiedName());
    ReturnTypeCallback callback = byMethod == null ? null : byMethod.get(function.getName());
    if (callback == null) return null;
    PyType qualifierType = callSite instanceof com.jetbrains.python.psi.PyCallExpression call
                           && call.getCallee() instanceof com.jetbrains.python.psi.PyQualifiedExpression callee && callee.getQualifier() != null
                           ? context.getType(callee.getQualifier()) : null;
    PyType type = callback.getType(callSite, qualifierType, context);
    return type == null ? null : Ref.create(type);
  }

}
