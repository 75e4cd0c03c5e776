package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;

/**
 * The variable handling is inherited unchanged from VariableDeclaringTagBase.
 */
public class DjangoStaticPrefixTag extends VariableDeclaringTagBase {
  public DjangoStaticPrefixTag(ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "DjangoStaticPrefixTag";
  }
}
