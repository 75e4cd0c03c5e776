// Stand-in for the host Python plug-in's PyQualifiedExpression: a name with an optional qualifier (a.b).
package com.jetbrains.python.psi;

import com.intellij.psi.util.QualifiedName;

public interface PyQualifiedExpression extends PyExpression {
  PyExpression getQualifier();

  default boolean isQualified() {
    return getQualifier() != null;
  }

  String getReferencedName();

  QualifiedName asQualifiedName();
}
