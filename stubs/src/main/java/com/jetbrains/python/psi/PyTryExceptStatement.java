// Stand-in for the host Python plug-in's PyTryExceptStatement.
package com.jetbrains.python.psi;

public interface PyTryExceptStatement extends PyStatement {
}
