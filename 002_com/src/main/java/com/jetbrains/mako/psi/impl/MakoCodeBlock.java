/*
 * PSI element for a Python code block in a Mako template. It adds only its debug name and its
 * dispatch to the Mako visitor.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.mako.validation.MakoElementVisitor;

import org.jetbrains.annotations.NotNull;

public class MakoCodeBlock extends MakoPsiElement {
  public MakoCodeBlock(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    return "MakoCodeBlock";
  }

  @Override
  protected void acceptMakoVisitor(final MakoElementVisitor visitor) {
    visitor.visitMakoCodeBlock(this);
  }
}
