package com.jetbrains.cython.psi;

import com.jetbrains.python.psi.PyElementVisitor;

/**
 * A Python visitor that also visits C variable declarations.
 */
public class CythonElementVisitor extends PyElementVisitor {
  /**
   * Defaults to visitElement, so a visitor that overrides only visitElement still sees these
   * nodes.
   */
  public void visitCythonVariable(CythonVariable variable) {
    visitElement(variable);
  }

  public void visitCythonVariableList(CythonVariableList variableList) {
    visitElement(variableList);
  }
}
