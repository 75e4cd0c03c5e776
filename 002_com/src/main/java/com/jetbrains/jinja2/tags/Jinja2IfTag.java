/*
 * PSI element for an if tag, using the shared tag base and its own debug name.
 */
package com.jetbrains.jinja2.tags;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class Jinja2IfTag extends Jinja2Tag {
  public Jinja2IfTag(@NotNull final ASTNode astNode) {
    super(astNode);
  }

  public String toString() {
    return "Jinja2IfTag";
  }
}
