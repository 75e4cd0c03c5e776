// Stand-in for the IDE host's PyImportedNameDefiner: an element that defines names by importing them.
package com.jetbrains.python.psi;

public interface PyImportedNameDefiner extends PyElement {
}
