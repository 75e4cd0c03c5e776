// Stand-in for the host Python plug-in's PyFromImportStatement: a "from module import names" statement.
package com.jetbrains.python.psi;

public interface PyFromImportStatement extends PyStatement {
}
