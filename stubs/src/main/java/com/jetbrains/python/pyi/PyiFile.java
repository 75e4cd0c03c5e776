// Stand-in for the IDE host's PyiFile: a Python stub (.pyi) file; the stand-in makes none.
package com.jetbrains.python.pyi;

public interface PyiFile extends com.jetbrains.python.psi.PyFile {
}
