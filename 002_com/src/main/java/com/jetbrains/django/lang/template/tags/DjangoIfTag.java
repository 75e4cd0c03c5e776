package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * Element for an if tag. It adds only a readable name.
 */
public class DjangoIfTag extends DjangoTag {
  public DjangoIfTag(@NotNull final ASTNode astNode) {
    super(astNode);
  }

  public String toString() {
    return "DjangoIfTag";
  }
}
