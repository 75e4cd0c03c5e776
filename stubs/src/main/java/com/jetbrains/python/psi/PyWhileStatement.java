// Stand-in for the host Python plug-in's PyWhileStatement.
package com.jetbrains.python.psi;

public interface PyWhileStatement extends PyStatement {
}
