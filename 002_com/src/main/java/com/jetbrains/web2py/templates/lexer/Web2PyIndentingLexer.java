/*
 * Runs Python indentation processing over the generated template lexer and adjusts where
 * indentation starts and ends inside a tag. After a tag opener followed by whitespace, the indent
 * of the first line becomes the tag's base indent and is pushed on the indent stack. When the line
 * ends at the tag closer, that base indent is returned, so the closer gets no extra indent change.
 * calculateIndent and myInitialIndent carry this state between successive advance() calls.
 */
package com.jetbrains.web2py.templates.lexer;

import com.jetbrains.python.lexer.PythonIndentingProcessor;

import java.io.Reader;

public class Web2PyIndentingLexer extends PythonIndentingProcessor {

  /**
   * Set when whitespace follows a tag opener; the next advance() consumes it by measuring the base
   * indent.
   */
  boolean calculateIndent = false;
  int myInitialIndent = 0;

  public Web2PyIndentingLexer() {
    super(new _Web2PyFlexLexer((Reader)null), Web2PyFlexLexer.TOKENS_TO_MERGE);
  }

  @Override
  protected int getNextLineIndent() {
    int indent = super.getNextLineIndent();
    // A line ending at the tag closer counts as being at the tag's base indent instead of its
    // measured indent.
    if (getBaseTokenType() == Web2PyTokenTypes.WEB2PY_TAG_END) {
      indent = myInitialIndent;
    }
    return indent;
  }

  @Override
  public void advance() {
    if (super.getBaseTokenType() == Web2PyTokenTypes.WEB2PY_TAG_START ) {
      super.advanceBase(); //move past WEB2PY_TAG_START
      // Only whitespace after the opener triggers indent measuring; code that starts on the same
      // line keeps the current stack.
      if(Web2PyTokenTypes.WHITESPACE_TOKENS.contains(getTokenType()))
        calculateIndent = true;
    }
    else if(calculateIndent) {
      super.advanceBase();
      // Uses the line just reached as the reference level, so later lines inside the tag are
      // compared with it rather than with column zero.
      myInitialIndent = getNextLineIndent();
      myLastNewLineIndent = myInitialIndent;
      myIndentStack.push(myLastNewLineIndent);
      calculateIndent = false;
    }
    else
      super.advance();
  }

  @Override
  protected void checkStartState(int startOffset, int initialState) {
    // no start state check
  }
}
