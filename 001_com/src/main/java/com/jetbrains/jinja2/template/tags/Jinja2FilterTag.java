/*
 * PSI node shown as DjangoFilterTag in tree dumps; it adds nothing else to what Jinja2Tag
 * provides.
 */
package com.jetbrains.jinja2.template.tags;

import com.intellij.lang.ASTNode;
import com.jetbrains.jinja2.tags.Jinja2Tag;

import org.jetbrains.annotations.NotNull;

public class Jinja2FilterTag extends Jinja2Tag {
  public Jinja2FilterTag(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "DjangoFilterTag";
  }
}
