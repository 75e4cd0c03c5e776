// Stand-in for the host Python plug-in's PyIfPart: a branch of an if statement (the stand-in parser makes none).
package com.jetbrains.python.psi;

public interface PyIfPart extends PyElement {
}
