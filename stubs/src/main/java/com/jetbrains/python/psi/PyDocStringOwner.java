// Stand-in for the IDE host's PyDocStringOwner: an element that may have a docstring.
package com.jetbrains.python.psi;

public interface PyDocStringOwner extends PyElement {
}
