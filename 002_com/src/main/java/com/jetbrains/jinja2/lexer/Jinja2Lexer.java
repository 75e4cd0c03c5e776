/*
 * Produces Jinja2 tokens from the generated flex lexer, with runs of TEMPLATE_CHARACTERS merged
 * into one token, and rewrites one case in lookAhead: a FLOAT_LITERAL right after a DOT is split
 * into integer, dot and integer tokens.
 */
package com.jetbrains.jinja2.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LookAheadLexer;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;

import java.io.Reader;

public class Jinja2Lexer extends LookAheadLexer {

  public static final TokenSet TOKENS_TO_MERGE = TokenSet.create(
    DjangoTemplateTokenTypes.TEMPLATE_CHARACTERS);

  /**
   * Type of the base token seen on the previous lookAhead call; null before the first call.
   */
  private IElementType myLastTokenType;

  public Jinja2Lexer() {
    super(new MergingLexerAdapter(new FlexAdapter(new _Jinja2FlexLexer((Reader) null)), TOKENS_TO_MERGE));
  }

  @Override
  protected void lookAhead(Lexer baseLexer) {
    final IElementType type = baseLexer.getTokenType();

    // For text 0.1 starting at offset 10 after a dot: dotPos is 1, so tokens end at 11
    // (INT_LITERAL), 12 (DOT) and 13 (INT_LITERAL), and the float token is consumed.
    if(myLastTokenType == DjangoTemplateTokenTypes.DOT && type == Jinja2TokenTypes.FLOAT_LITERAL) {
      String tokenText = baseLexer.getTokenText();
      int startPos = baseLexer.getTokenStart();
      int endPos = baseLexer.getTokenEnd();
      int dotPos = tokenText.indexOf('.');
      addToken(startPos + dotPos, DjangoTemplateTokenTypes.INT_LITERAL);
      addToken(startPos + dotPos + 1, DjangoTemplateTokenTypes.DOT);
      addToken(endPos, DjangoTemplateTokenTypes.INT_LITERAL);
      baseLexer.advance();
    }

    myLastTokenType = baseLexer.getTokenType();

    super.lookAhead(baseLexer);
  }
}
