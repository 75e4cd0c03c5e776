package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.impl.PyElementImpl;

/**
 * A C-level expression whose type is not inferred: address-of (&x) and sizeof(type).
 */
public class CythonExpression extends PyElementImpl implements PyExpression {
  /**
   * Shared by the ADDRESS_EXPRESSION and SIZEOF_EXPRESSION node types.
   */
  public CythonExpression(ASTNode astNode) {
    super(astNode);
  }
}
