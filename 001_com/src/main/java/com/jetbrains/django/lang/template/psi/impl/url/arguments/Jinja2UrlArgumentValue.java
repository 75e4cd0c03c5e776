package com.jetbrains.django.lang.template.psi.impl.url.arguments;

import com.intellij.lang.ASTNode;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;

import org.jetbrains.annotations.NotNull;

/**
 * The value of a {% url %} tag argument: a literal or an expression.
 */
public class Jinja2UrlArgumentValue extends Jinja2ElementImpl {
  /**
   * Wraps the node the parser marks as an argument value.
   */
  public Jinja2UrlArgumentValue(@NotNull ASTNode astNode) {
    super(astNode);
  }
}
