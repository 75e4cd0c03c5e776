/*
 * Tree node that overrides nothing but toString, returning a fixed label.
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;

import org.jetbrains.annotations.NotNull;

public class Jinja2InExpressionImpl extends Jinja2ElementImpl {
  public Jinja2InExpressionImpl(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "DjangoInExpression";
  }
}
