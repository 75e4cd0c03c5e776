package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.impl.PyElementImpl;

/**
 * A Cython statement with no behaviour of its own: cimport and from-cimport statements, DEF and IF macros,
 * property declarations.
 */
public class CythonStatement extends PyElementImpl implements PyStatement {
  /**
   * Shared by several node types, so code tells them apart by element type, not by class.
   */
  public CythonStatement(ASTNode astNode) {
    super(astNode);
  }
}
