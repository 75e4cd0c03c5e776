/*
 * Tree node whose only addition to the base Jinja2 element is a fixed toString label.
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;

import org.jetbrains.annotations.NotNull;

public class Jinja2FiltersImpl extends Jinja2ElementImpl {
  public Jinja2FiltersImpl(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "DjangoFilters";
  }
}
