// Stand-in for the host Python plug-in's PyIfStatement.
package com.jetbrains.python.psi;

public interface PyIfStatement extends PyStatement {
}
