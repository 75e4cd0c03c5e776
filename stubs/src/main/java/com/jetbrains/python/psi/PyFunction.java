// Stand-in for the host Python plug-in's PyFunction.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNamedElement;

public interface PyFunction extends PyStatement, PsiNamedElement, PyTypedElement {
  PyParameterList getParameterList();

  PyStatementList getStatementList();

  PyClass getContainingClass();
}
