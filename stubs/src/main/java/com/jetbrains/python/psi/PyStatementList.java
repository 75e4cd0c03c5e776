// Stand-in for the host Python plug-in's PyStatementList: the statements of a suite.
package com.jetbrains.python.psi;

public interface PyStatementList extends PyElement {
  PyStatement[] getStatements();
}
