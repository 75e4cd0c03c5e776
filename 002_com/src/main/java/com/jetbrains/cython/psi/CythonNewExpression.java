/*
 * An expression node that reports no type.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.impl.PyElementImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;

public class CythonNewExpression extends PyElementImpl implements PyExpression {
  public CythonNewExpression(ASTNode astNode) {
    super(astNode);
  }

  /**
   * The result is null for every context and key, so type evaluation gets nothing from this node.
   */
  public PyType getType(@NotNull TypeEvalContext context, @NotNull TypeEvalContext.Key key) {
    return null;
  }
}
