// Stand-in for the host Python plug-in's PyArgumentListInspection (its checks are not stood in for).
package com.jetbrains.python.inspections;

public class PyArgumentListInspection extends PyInspection {

  /** Checking arguments against the callee needs the Python engine: nothing is reported here. */
  public static void inspectPyArgumentList(com.jetbrains.python.psi.PyArgumentList node, com.intellij.codeInspection.ProblemsHolder holder,
                                           com.jetbrains.python.psi.types.TypeEvalContext context, int implicitOffset) {
  }

  public static void inspectPyArgumentList(com.jetbrains.python.psi.PyArgumentList node, com.intellij.codeInspection.ProblemsHolder holder,
                                           com.jetbrains.python.psi.types.TypeEvalContext context) {
    inspectPyArgumentList(node, holder, context, 0);
  }
}
