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

  /** The class whose body assigns this target, or null. */
  default PyClass getContainingClass() {
    com.intellij.psi.PsiElement statement = getParent();
    com.intellij.psi.PsiElement body = statement == null ? null : statement.getParent();
    return body instanceof PyStatementList && body.getParent() instanceof PyClass ? (PyClass)body.getParent() : null;
  }
}
