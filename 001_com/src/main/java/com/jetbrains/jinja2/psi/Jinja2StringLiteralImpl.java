package com.jetbrains.jinja2.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.django.lang.template.psi.impl.DjangoStringLiteralImpl;
import org.jetbrains.annotations.NotNull;

/**
 * A Jinja2 string literal: the template string literal with its value and its references from the enclosing tag.
 */
public class Jinja2StringLiteralImpl extends DjangoStringLiteralImpl {
  public Jinja2StringLiteralImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    // This text names the node in PSI tree dumps, so changing it changes every dumped tree that
    // holds a literal.
    return "Jinja2StringLiteral";
  }
}
