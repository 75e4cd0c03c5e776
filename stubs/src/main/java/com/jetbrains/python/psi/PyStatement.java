// Stand-in for the host Python plug-in's PyStatement.
package com.jetbrains.python.psi;

public interface PyStatement extends PyElement {
}
