// Stand-in for the host Python plug-in's PyCallExpression.
package com.jetbrains.python.psi;

import com.jetbrains.python.psi.resolve.PyResolveContext;

import java.util.List;

public interface PyCallExpression extends PyCallSiteExpression {
  PyExpression getCallee();

  PyExpression[] getArguments();

  <T extends com.intellij.psi.PsiElement> T getArgument(int index, Class<T> argClass);

  PyExpression getKeywordArgument(String keyword);

  List<PyCallable> multiResolveCalleeFunction(PyResolveContext resolveContext);
}
