// Stand-in for the host Python plug-in's PyForStatement.
package com.jetbrains.python.psi;

public interface PyForStatement extends PyStatement {
}
