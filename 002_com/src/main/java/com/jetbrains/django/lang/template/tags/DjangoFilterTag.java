/*
 * PSI element for a filter tag; it adds nothing beyond the DjangoTag base except toString.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DjangoFilterTag extends DjangoTag {
  public DjangoFilterTag(@NotNull ASTNode astNode) {
    super(astNode);
  }

  public String toString() {
    return "DjangoFilterTag";
  }

}
