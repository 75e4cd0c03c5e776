// Stand-in for the host Python plug-in's PyAnnotator: the base of its Python annotators (none runs here).
package com.jetbrains.python.validation;

import com.jetbrains.python.psi.PyElementVisitor;

public abstract class PyAnnotator extends PyElementVisitor {
}
