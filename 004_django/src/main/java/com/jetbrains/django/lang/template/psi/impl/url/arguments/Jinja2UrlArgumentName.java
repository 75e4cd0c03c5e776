/*
 * PSI element for the name part of a URL tag argument; its name is simply the element's full
 * source text.
 */
package com.jetbrains.django.lang.template.psi.impl.url.arguments;

import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class Jinja2UrlArgumentName extends Jinja2ElementImpl {

  public Jinja2UrlArgumentName(@NotNull ASTNode astNode) {
    super(astNode);
  }

  public String getName() {
    return getText();
  }
}
