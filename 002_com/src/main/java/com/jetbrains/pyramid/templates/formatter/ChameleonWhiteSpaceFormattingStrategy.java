/*
 * Reuses Python's whitespace strategy but counts a node as whitespace-only when its text trims to
 * nothing; for example, a newline followed by two spaces counts.
 */
package com.jetbrains.pyramid.templates.formatter;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.formatter.PyWhiteSpaceFormattingStrategy;

import org.jetbrains.annotations.NotNull;

public class ChameleonWhiteSpaceFormattingStrategy extends PyWhiteSpaceFormattingStrategy {
  @Override
  public boolean containsWhitespacesOnly(@NotNull ASTNode node) {
    return node.getText().trim().isEmpty();
  }
}
