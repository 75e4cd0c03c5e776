/*
 * Tree node that adds only a fixed toString label to the base Jinja2 element.
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;

import org.jetbrains.annotations.NotNull;

public class Jinja2FilterImpl extends Jinja2ElementImpl {
  public Jinja2FilterImpl(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "DjangoFilter";
  }
}
