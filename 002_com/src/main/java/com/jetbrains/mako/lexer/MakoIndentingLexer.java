/*
 * Runs Mako's generated lexer through Python's indentation processing so code inside Mako tags
 * gets indent and statement-break tokens. A line break right after a tag start sets the block's
 * base indent, which the tag end restores for the following line.
 */
package com.jetbrains.mako.lexer;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.lexer.PythonIndentingProcessor;

public class MakoIndentingLexer extends PythonIndentingProcessor {


    /**
     * Uses the generated lexer directly, so MakoFlexLexer's keyword remapping does not apply here.
     */
    public MakoIndentingLexer() {
        super(new _MakoFlexLexer(null), MakoFlexLexer.TOKENS_TO_MERGE);
    }

    int myInitialIndent = 0;
    /**
     * Set by any PYTHON_CODE token and cleared only when a statement break is emitted at a tag
     * end.
     */
    boolean insertEndOfStatement = false;

    @Override
    public void advance() {
        if (super.getBaseTokenType() == MakoTokenTypes.PYTHON_CODE) {
            insertEndOfStatement = true;
        }
        if (super.getBaseTokenType() == MakoTokenTypes.MAKO_TAG_START) {
            super.advanceBase();
            // a line break right after the tag start fixes the base indent of the block
            if (getTokenType() == PyTokenTypes.LINE_BREAK) {
                int begin = getTokenStart();
                super.advanceBase();
                myInitialIndent = getNextLineIndent();
                myLastNewLineIndent = myInitialIndent;
                myIndentStack.push(myLastNewLineIndent);
                pushToken(PyTokenTypes.LINE_BREAK, begin, getTokenStart());
            }
            return;
        }
        super.advance();
    }

    @Override
    protected void processSpecialTokens() {
        super.processSpecialTokens();
        int begin = getBaseTokenStart();
        if (super.getBaseTokenType() == MakoTokenTypes.MAKO_TAG_END &&
                insertEndOfStatement && myLineHasSignificantTokens) {
            // A zero-width break at the start of the tag end closes the last statement inside the
            // tag.
            pushToken(PyTokenTypes.STATEMENT_BREAK, begin, begin);
            insertEndOfStatement = false;
        }
    }

    /**
     * The empty body means the base class's start-state check is skipped.
     */
    @Override
    protected void checkStartState(int startOffset, int initialState) {
    }

    @Override
    protected int getNextLineIndent() {
        int nextLineIndent = super.getNextLineIndent();
        if (getBaseTokenType() == MakoTokenTypes.MAKO_TAG_END) {
            nextLineIndent = myInitialIndent;
        }
        return nextLineIndent;
    }

    @Override
    protected IElementType getCommentTokenType() {
        return MakoTokenTypes.COMMENT;
    }
}
