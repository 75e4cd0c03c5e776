// Stand-in for the host Python plug-in's PyFunction: only what this plug-in calls.
package com.jetbrains.python.psi;

import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiNamedElement;

public interface PyFunction extends PyStatement, PsiNamedElement, PyCallable, Navigatable {
  PyParameterList getParameterList();

  PyStatementList getStatementList();

  PyClass getContainingClass();

  PyDecoratorList getDecoratorList();
}
