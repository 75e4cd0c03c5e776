/*
 * Tree node whose only behaviour beyond the base Jinja2 element is its fixed toString label.
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;

import org.jetbrains.annotations.NotNull;

public class Jinja2LogicalExpressionImpl extends Jinja2ElementImpl {
  public Jinja2LogicalExpressionImpl(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "DjangoLogicalExpression";
  }
}
