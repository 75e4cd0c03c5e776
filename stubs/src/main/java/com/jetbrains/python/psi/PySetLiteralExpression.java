// Stand-in for the host Python plug-in's PySetLiteralExpression: only what this plug-in calls (a "{a, b}" display).
package com.jetbrains.python.psi;

public interface PySetLiteralExpression extends PySequenceExpression {
}
