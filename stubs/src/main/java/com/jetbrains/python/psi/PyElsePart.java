// Stand-in for the host Python plug-in's PyElsePart: a branch of an if statement (the stand-in parser makes none).
package com.jetbrains.python.psi;

public interface PyElsePart extends PyElement {
}
