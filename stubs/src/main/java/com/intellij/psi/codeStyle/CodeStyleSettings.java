// Stand-in for the IDE host's CodeStyleSettings: the code style a formatter follows (defaults only).
package com.intellij.psi.codeStyle;

public class CodeStyleSettings {

  /** The right margin of the language's code; the default 120. */
  public int getRightMargin(com.intellij.lang.Language language) {
    return 120;
  }
}
