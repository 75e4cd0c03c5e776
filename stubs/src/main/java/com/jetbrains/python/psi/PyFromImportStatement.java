// Stand-in for the host Python plug-in's PyFromImportStatement: "from source import names".
package com.jetbrains.python.psi;

import com.intellij.psi.util.QualifiedName;

public interface PyFromImportStatement extends PyImportStatementBase {
  PyReferenceExpression getImportSource();

  QualifiedName getImportSourceQName();

  boolean isStarImport();

  PyStarImportElement getStarImportElement();
}
