/*
 * Treats a node as whitespace-only exactly when its text trims to empty, overriding the inherited
 * Python strategy's check.
 */
package com.jetbrains.mako.formatter;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.formatter.PyWhiteSpaceFormattingStrategy;

import org.jetbrains.annotations.NotNull;

public class MakoWhiteSpaceFormattingStrategy extends PyWhiteSpaceFormattingStrategy {
  @Override
  public boolean containsWhitespacesOnly(@NotNull final ASTNode node) {
    return node.getText().trim().isEmpty();
  }
}
