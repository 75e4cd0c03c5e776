/*
 * Runs the same flex scanner through the Python indenting processor so that code inside template
 * code tags gets the line breaks, indents and statement breaks the Python parser expects. advance
 * takes over at a code-tag start. processSpecialTokens adds a statement break just before the tag
 * end. getNextLineIndent resets the indent at the tag end to the level recorded when the tag
 * began.
 */
package com.jetbrains.pyramid.templates.lexer;

import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.lexer.PythonIndentingProcessor;

public class ChameleonIndentingLexer extends PythonIndentingProcessor {
    public ChameleonIndentingLexer() {
        super(new _ChameleonFlexLexer(null), ChameleonFlexLexer.TOKENS_TO_MERGE);
    }

    /**
     * Indent of the first line after a tag start that is followed by a line break; used again as
     * the indent once the tag end is reached.
     */
    int myInitialIndent = 0;
    /**
     * Set when a code token is seen and cleared after one statement break has been pushed before
     * the tag end.
     */
    boolean insertEndOfStatement = false;

    @Override
    public void advance() {
        if (super.getBaseTokenType() == ChameleonTokenTypes.PYTHON_CODE) {
            insertEndOfStatement = true;
        }

        // The tag-start token skips normal indent processing. If a line break follows, the next
        // line's indent becomes the block's base level and is pushed onto the indent stack, so
        // that line counts as the base level and not as an indent.
        if (super.getBaseTokenType() == ChameleonTokenTypes.PYTHON_TAG_START) {
            super.advanceBase();
            if (getTokenType() == PyTokenTypes.LINE_BREAK) {
                int start = getTokenStart();
                super.advanceBase();
                myInitialIndent = getNextLineIndent();
                myLastNewLineIndent = myInitialIndent;
                myIndentStack.push(myLastNewLineIndent);
                pushToken(PyTokenTypes.LINE_BREAK, start, getTokenStart());
            }
            return;
        }
        super.advance();
    }

    @Override
    protected void processLineBreak(int startPos) {
        super.processLineBreak(startPos);
    }

    @Override
    protected void processSpecialTokens() {
        super.processSpecialTokens();
        int start = getBaseTokenStart();
        // A break is pushed only when code was seen and the current line holds significant tokens,
        // so a tag that closes on an empty line gets no extra break.
        if (super.getBaseTokenType() == ChameleonTokenTypes.PYTHON_TAG_END && insertEndOfStatement && myLineHasSignificantTokens) {
            pushToken(PyTokenTypes.STATEMENT_BREAK, start, start);
            insertEndOfStatement = false;
        }
    }

  @Override
  protected void checkStartState(int startOffset, int initialState) {
  }

  @Override
    protected int getNextLineIndent() {
        int indent = super.getNextLineIndent();
        if (getBaseTokenType() == ChameleonTokenTypes.PYTHON_TAG_END)
            indent = myInitialIndent;
        return indent;
    }
}
