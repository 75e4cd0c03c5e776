// Stand-in for the host Python plug-in's PythonHighlightingLexer: the Python tokens for colouring, without the
// zero-length statement-break and indentation tokens.
package com.jetbrains.python.lexer;

import com.jetbrains.python.psi.LanguageLevel;

public class PythonHighlightingLexer extends PythonIndentingLexer {
  /**
   * The language level is ignored here, whereas the host lexer uses it to choose its keywords.
   */
  public PythonHighlightingLexer(LanguageLevel languageLevel) {
  }

  @Override
  protected boolean isIndenting() {
    return false;
  }
}
