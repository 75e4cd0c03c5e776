// Stand-in for the host Python plug-in's PyImportedNameDefiner.
package com.jetbrains.python.psi;

public interface PyImportedNameDefiner extends PyElement {
}
