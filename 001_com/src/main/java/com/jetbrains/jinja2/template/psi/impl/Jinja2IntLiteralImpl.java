/*
 * Literal element whose value is its source text exactly as written, so an element with text 42
 * gives the string "42".
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;

import org.jetbrains.annotations.NotNull;

public class Jinja2IntLiteralImpl extends Jinja2ElementImpl implements DjangoLiteral {
  public Jinja2IntLiteralImpl(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @NotNull
  @Override
  public String getValue() {
    return getText();
  }

  @Override
  public String toString() {
    return "DjangoIntLiteral";
  }
}
