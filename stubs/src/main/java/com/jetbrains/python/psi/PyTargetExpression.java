// Stand-in for the host Python plug-in's PyTargetExpression: a name being assigned.
package com.jetbrains.python.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiNamedElement;

public interface PyTargetExpression extends PyQualifiedExpression, PsiNamedElement {
  ASTNode getNameElement();

  /** The declared type of an attribute's docstring; the stand-in reads no attribute docstrings. */
  default StructuredDocString getStructuredDocString() {
    return null;
  }
}
