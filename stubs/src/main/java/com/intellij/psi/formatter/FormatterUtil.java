// Stand-in for the IDE host's FormatterUtil: only what this plug-in calls.
package com.intellij.psi.formatter;

import com.intellij.lang.ASTNode;

public final class FormatterUtil {
  private FormatterUtil() {
  }

  public static boolean containsWhiteSpacesOnly(ASTNode node) {
    return node.getText().trim().isEmpty();
  }
}
