/*
 * PSI element for a cycle tag; it extends VariableDeclaringTagBase and adds only a fixed toString.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class DjangoCycleTag extends VariableDeclaringTagBase {
  public DjangoCycleTag(@NotNull ASTNode astNode) {
    super(astNode);
  }

  public String toString() {
    return "DjangoCycleTag";
  }
}
