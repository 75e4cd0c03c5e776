// Stand-in for the host Python plug-in's PyWithStatement.
package com.jetbrains.python.psi;

public interface PyWithStatement extends PyStatement {
}
