// Stand-in for the host Python plug-in's PyTypeProvider (extension point Pythonid.typeProvider): types that the
// Python type inference asks plug-ins for.
package com.jetbrains.python.psi.types;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyCallSiteExpression;
import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyReferenceExpression;

/**
 * Extensions registered here supply types for references, function returns, calls and parameters;
 * a null result means the provider has no answer.
 */
public interface PyTypeProvider {
  ExtensionPointName<PyTypeProvider> EP_NAME = ExtensionPointName.create("Pythonid.typeProvider");

  PyType getReferenceExpressionType(PyReferenceExpression referenceExpression, TypeEvalContext context);

  PyType getReferenceType(PsiElement referenceTarget, TypeEvalContext context, PsiElement anchor);

  Ref<PyType> getReturnType(PyCallable callable, TypeEvalContext context);

  Ref<PyType> getCallType(PyFunction function, PyCallSiteExpression callSite, TypeEvalContext context);

  default Ref<PyCallableType> prepareCalleeTypeForCall(PyType type, com.jetbrains.python.psi.PyCallExpression call, TypeEvalContext context) {
    return null;
  }

  default Ref<PyType> getParameterType(com.jetbrains.python.psi.PyNamedParameter param, PyFunction func, TypeEvalContext context) {
    return null;
  }
}
