// Stand-in for the host Python plug-in's PyStarImportElement: the "*" of "from m import *".
package com.jetbrains.python.psi;

public interface PyStarImportElement extends PyImportedNameDefiner {
  /** The names the star import brings in (the stand-in resolves no module: none). */
  default Iterable<PyElement> iterateNames() {
    return java.util.List.of();
  }
}
