// Stand-in for the host Python plug-in's PyWhiteSpaceFormattingStrategy: Python's whitespace for the formatter.
package com.jetbrains.python.formatter;

import com.intellij.lang.ASTNode;
import com.intellij.psi.formatter.WhiteSpaceFormattingStrategy;

public class PyWhiteSpaceFormattingStrategy implements WhiteSpaceFormattingStrategy {
  @Override
  public boolean containsWhitespacesOnly(ASTNode node) {
    return false;
  }
}
