/*
 * Tokenizes a `.po` buffer one token at a time. The fields hold the lexer's position: start
 * records the range and the first token is computed at once. Each advance then begins where the
 * last token ended, and a null type marks the end of the range.
 */
package com.jetbrains.localization;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

/**
 * Splits a {@code .po} file into comments (to the end of the line), keywords, quoted strings (to the closing
 * unescaped quote or the end of the line), white space and bad characters.
 */
public class LocaleLexer extends LexerBase {
  private CharSequence myBuffer;
  private int myEnd;
  private int myStart;
  private int myTokenEnd;
  private IElementType myType;

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    // Setting the token end to the start offset makes advance begin scanning exactly at
    // startOffset.
    myTokenEnd = startOffset;
    advance();
  }

  @Override
  public void advance() {
    myStart = myTokenEnd;
    // A null token type is how callers learn the range is used up.
    if (myStart >= myEnd) {
      myType = null;
      return;
    }
    char c = myBuffer.charAt(myStart);
    int i = myStart + 1;
    if (Character.isWhitespace(c)) {
      while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
      myType = TokenType.WHITE_SPACE;
    }
    else if (c == '#') {
      while (i < myEnd && myBuffer.charAt(i) != '\n') i++;
      myType = LocaleElementTypes.COMMENT;
    }
    else if (c == '"') {
      while (i < myEnd && myBuffer.charAt(i) != '"' && myBuffer.charAt(i) != '\n') i += myBuffer.charAt(i) == '\\' ? 2 : 1;
      // A backslash skips two characters, so `"a\"b"` does not stop at the escaped quote; that
      // jump can pass the end, hence the clamp. A closing quote is included, and an unterminated
      // string stops before the newline.
      i = Math.min(myEnd, i < myEnd && myBuffer.charAt(i) == '"' ? i + 1 : i);
      myType = LocaleElementTypes.STRING;
    }
    else if (Character.isLetter(c)) {
      while (i < myEnd && (Character.isLetterOrDigit(myBuffer.charAt(i)) || "_[]".indexOf(myBuffer.charAt(i)) >= 0)) i++;
      myType = LocaleElementTypes.KEYWORD;
    }
    else {
      // Any other character becomes a one-character token, since i is still myStart + 1.
      myType = TokenType.BAD_CHARACTER;
    }
    myTokenEnd = i;
  }

  @Override
  public int getState() {
    // The lexer carries no state between tokens, so it always reports state 0.
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    return myType;
  }

  @Override
  public int getTokenStart() {
    return myStart;
  }

  @Override
  public int getTokenEnd() {
    return myTokenEnd;
  }

  @Override
  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEnd;
  }
}
