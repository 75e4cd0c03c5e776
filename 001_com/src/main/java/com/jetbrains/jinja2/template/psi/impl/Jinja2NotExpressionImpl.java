/*
 * PSI node for a negation expression in a template; it only wraps its AST node and gives a debug
 * label.
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;

import org.jetbrains.annotations.NotNull;

public class Jinja2NotExpressionImpl extends Jinja2ElementImpl {
  public Jinja2NotExpressionImpl(@NotNull ASTNode astNode) {
    super(astNode);
  }

  public String toString() {
    return "DjangoNotExpression";
  }
}
