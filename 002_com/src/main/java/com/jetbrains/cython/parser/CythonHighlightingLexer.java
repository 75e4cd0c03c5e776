/*
 * Highlighting lexer that reports Cython keywords and the ? and ! symbols from CythonLexer's
 * table, matched on exact token text, before falling back to Python token types.
 */
package com.jetbrains.cython.parser;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.lexer.PythonHighlightingLexer;
import com.jetbrains.python.psi.LanguageLevel;

public class CythonHighlightingLexer extends PythonHighlightingLexer {

  public CythonHighlightingLexer(LanguageLevel level) {
    super(level);
  }

  @Override
  public IElementType getTokenType() {
    IElementType tokenType = CythonLexer.CYTHON_KEYWORDS.get(getTokenText());
    if (tokenType == null){
      return super.getTokenType();
    }
    return tokenType;
  }
}
