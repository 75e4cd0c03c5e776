/*
 * PSI element for the static prefix tag; its variable declaration comes from
 * VariableDeclaringTagBase, and it adds a debug name.
 */
package com.jetbrains.django.lang.template.tags;

import com.jetbrains.jinja2.template.tags.VariableDeclaringTagBase;
import com.intellij.lang.ASTNode;

public class Jinja2StaticPrefixTag extends VariableDeclaringTagBase {
  public Jinja2StaticPrefixTag(ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "Jinja2StaticPrefixTag";
  }
}
