/*
 * PSI node shown as DjangoCycleTag in tree dumps; all other behaviour comes from
 * VariableDeclaringTagBase.
 */
package com.jetbrains.jinja2.template.tags;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class Jinja2CycleTag extends VariableDeclaringTagBase {
  public Jinja2CycleTag(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "DjangoCycleTag";
  }
}
