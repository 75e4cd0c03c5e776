// Stand-in for the IDE host's PyCallExpressionHelper: only what this plug-in calls.
package com.jetbrains.python.psi.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyReferenceExpression;

public final class PyCallExpressionHelper {
  private PyCallExpressionHelper() {
  }

  /** The class the call instantiates, when its callee resolves to a class. */
  public static PyClass resolveCalleeClass(PyCallExpression call) {
    PyExpression callee = call.getCallee();
    if (callee instanceof PyReferenceExpression) {
      PsiElement resolved = ((PyReferenceExpression)callee).getReference().resolve();
      if (resolved instanceof PyClass) return (PyClass)resolved;
    }
    return null;
  }
}
