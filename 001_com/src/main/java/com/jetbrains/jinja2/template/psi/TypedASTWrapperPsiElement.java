package com.jetbrains.jinja2.template.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import org.jetbrains.annotations.NotNull;

/**
 * The PSI of a template node that has no class of its own; it prints its element type.
 */
public class TypedASTWrapperPsiElement extends Jinja2ElementImpl {
  public TypedASTWrapperPsiElement(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    // Nodes of this class are told apart in dumps and debug output only by their element type.
    return getNode().getElementType().toString();
  }
}
