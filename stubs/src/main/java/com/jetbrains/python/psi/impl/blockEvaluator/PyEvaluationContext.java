// Stand-in for the host Python plug-in's PyEvaluationContext: what block evaluations share (nothing kept here).
package com.jetbrains.python.psi.impl.blockEvaluator;

public class PyEvaluationContext {
}
