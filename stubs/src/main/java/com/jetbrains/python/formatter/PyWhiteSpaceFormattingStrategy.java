// Stand-in for the host Python plug-in's PyWhiteSpaceFormattingStrategy (extension point
// whiteSpaceFormattingStrategy): which text the formatter may treat as whitespace in Python files.
package com.jetbrains.python.formatter;

import com.intellij.lang.ASTNode;

public class PyWhiteSpaceFormattingStrategy {
  public boolean containsWhitespacesOnly(ASTNode node) {
    return node.getText().isBlank();
  }
}
