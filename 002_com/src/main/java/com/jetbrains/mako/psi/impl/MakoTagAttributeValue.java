package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.mako.validation.MakoElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * The value of a tag attribute with its delimiters: {@code "f(a, b)"} in {@code <%def name="f(a, b)">}.
 */
public class MakoTagAttributeValue extends MakoPsiElement {
  public MakoTagAttributeValue(@NotNull ASTNode node) {
    super(node);
  }

  /** The text between the quotes (all of the text when it is not quoted). */
  public String getValue() {
    String text = getText();
    // A value counts as quoted only if it has at least two characters and starts with a quote, so
    // a lone quote comes back unchanged. If the closing quote is missing or differs, only the
    // opening one is cut: "f(a gives f(a.
    if (text.length() >= 2 && (text.charAt(0) == '"' || text.charAt(0) == '\'')) {
      return text.charAt(text.length() - 1) == text.charAt(0) ? text.substring(1, text.length() - 1) : text.substring(1);
    }
    return text;
  }

  @Override
  public String toString() {
    return "MakoTagAttributeValue";
  }

  @Override
  protected void acceptMakoVisitor(MakoElementVisitor visitor) {
    visitor.visitMakoAttributeValue(this);
  }
}
