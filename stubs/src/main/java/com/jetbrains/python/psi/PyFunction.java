// Stand-in for the host Python plug-in's PyFunction.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNamedElement;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;

public interface PyFunction extends PyStatement, PsiNamedElement, PyCallable, Navigatable {
  PyParameterList getParameterList();

  PyStatementList getStatementList();

  PyClass getContainingClass();

  PyDecoratorList getDecoratorList();
}
