// Stand-in for the host Python plug-in's PyPsiUtils.
package com.jetbrains.python.psi.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;

public class PyPsiUtils {
  public static void assertValid(PsiElement element) {
  }

  /** The position of the argument among the call's arguments, or -1. */
  public static int findArgumentIndex(PyCallExpression call, PsiElement argument) {
    PyExpression[] arguments = call.getArguments();
    for (int i = 0; i < arguments.length; i++) {
      if (arguments[i] == argument) return i;
    }
    return -1;
  }
}
