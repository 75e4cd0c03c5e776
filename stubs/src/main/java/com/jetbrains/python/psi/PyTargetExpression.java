// Stand-in for the host Python plug-in's PyTargetExpression: a name being assigned.
package com.jetbrains.python.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.QualifiedName;

public interface PyTargetExpression extends PyQualifiedExpression, PsiNamedElement {
  ASTNode getNameElement();

  PyExpression findAssignedValue();

  /** The name of the callee when the assigned value is a call. */
  QualifiedName getCalleeName();

  /** The declared type of an attribute's docstring; the stand-in reads no attribute docstrings. */
  default StructuredDocString getStructuredDocString() {
    return null;
  }
}
