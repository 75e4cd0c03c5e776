/*
 * Extends the Python whitespace strategy so a node counts as whitespace-only when its text is
 * empty after trimming.
 */
package com.jetbrains.web2py.templates.formatter;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.formatter.PyWhiteSpaceFormattingStrategy;

import org.jetbrains.annotations.NotNull;

public class Web2PyWhiteSpaceFormattingStrategy extends PyWhiteSpaceFormattingStrategy  {

  public boolean containsWhitespacesOnly(@NotNull final ASTNode node) {
    return node.getText().trim().isEmpty();
  }
}
