/*
 * Wraps the generated flex lexer in a merging adapter; TOKENS_TO_MERGE is empty, so adjacent
 * tokens of the same type stay separate.
 */
package com.jetbrains.web2py.templates.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.io.Reader;

public class Web2PyFlexLexer extends MergingLexerAdapter {
  public static final TokenSet TOKENS_TO_MERGE = TokenSet.create();

  public Web2PyFlexLexer() {
    super(new FlexAdapter(new _Web2PyFlexLexer((Reader)null)), TOKENS_TO_MERGE);
  }
}
