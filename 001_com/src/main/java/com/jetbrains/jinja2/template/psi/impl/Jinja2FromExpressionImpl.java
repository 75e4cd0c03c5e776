/*
 * Tree node that differs from the base Jinja2 element only by its fixed toString label.
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;

import org.jetbrains.annotations.NotNull;

public class Jinja2FromExpressionImpl extends Jinja2ElementImpl {
  public Jinja2FromExpressionImpl(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "DjangoFromExpression";
  }
}
