// Stand-in for the host Python plug-in's PyCallSiteExpression.
package com.jetbrains.python.psi;

public interface PyCallSiteExpression extends PyExpression {
}
