// Stand-in for the host Python plug-in's PyStarImportElement: the "*" of "from m import *".
package com.jetbrains.python.psi;

public interface PyStarImportElement extends PyImportedNameDefiner {
}
