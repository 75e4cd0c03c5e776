// Stand-in for the host Python plug-in's PyClass.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNamedElement;

public interface PyClass extends PyStatement, PsiNamedElement, PyTypedElement {
  PyStatementList getStatementList();

  PyFunction[] getMethods();
}
