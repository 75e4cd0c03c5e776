/*
 * Lexes Mako templates by running the generated _MakoFlexLexer through a FlexAdapter inside a
 * MergingLexerAdapter. Token types are then remapped for four Python keywords, and reset reaches
 * through both adapters to the generated lexer.
 */
package com.jetbrains.mako.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.FlexLexer;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.python.PyTokenTypes;

public class MakoFlexLexer extends MergingLexerAdapter {
  /**
   * A run of consecutive tokens sharing one of these types is reported as a single token.
   */
  public static final TokenSet TOKENS_TO_MERGE = TokenSet.create(MakoTokenTypes.ERROR,
                                                                 MakoTokenTypes.TEMPLATE_CHARACTERS,
                                                                 MakoTokenTypes.PYTHON_CODE,
                                                                 MakoTokenTypes.ATTR_VALUE,
                                                                 MakoTokenTypes.COMMENT,
                                                                 MakoTokenTypes.CONTROL_STRUCTURE);



  public MakoFlexLexer() {
    super(new FlexAdapter(new _MakoFlexLexer(null)), TOKENS_TO_MERGE);
  }

  @Override
  public IElementType getTokenType() {
    // The whole token text must equal the keyword, so a merged span containing more text never
    // maps to one; any other text keeps the merged type.
    final String tokenText = getTokenText();
    if (tokenText.equals("with")) {
      return PyTokenTypes.WITH_KEYWORD;
    }
    else if (tokenText.equals("as")) {
      return PyTokenTypes.AS_KEYWORD;
    }
    else if (tokenText.equals("print")) {
      return PyTokenTypes.PRINT_KEYWORD;
    }
    else if (tokenText.equals("exec")) {
      return PyTokenTypes.EXEC_KEYWORD;
    }
    return super.getTokenType();
  }

  /**
   * Does nothing unless the delegate is a FlexAdapter wrapping _MakoFlexLexer.
   */
  public void reset() {
    Lexer delegate = getDelegate();
    if (delegate instanceof FlexAdapter) {
      final FlexLexer flex = ((FlexAdapter)delegate).getFlex();
      if (flex instanceof _MakoFlexLexer) {
        ((_MakoFlexLexer)flex).reset();
      }
    }
  }
}
