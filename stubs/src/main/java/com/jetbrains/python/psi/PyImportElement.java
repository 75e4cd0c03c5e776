// Stand-in for the host Python plug-in's PyImportElement: one name of an import statement.
package com.jetbrains.python.psi;

public interface PyImportElement extends PyElement {
}
