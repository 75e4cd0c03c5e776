// Stand-in for the IDE host's WhiteSpaceFormattingStrategy: what a language's formatter counts as whitespace
// (extension point lang.whiteSpaceFormattingStrategy, by language).
package com.intellij.psi.formatter;

import com.intellij.lang.ASTNode;

public interface WhiteSpaceFormattingStrategy {
  boolean containsWhitespacesOnly(ASTNode node);
}
