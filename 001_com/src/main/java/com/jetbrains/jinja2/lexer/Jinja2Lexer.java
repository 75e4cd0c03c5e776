/*
 * Tokenizes Jinja2 templates in three stages: a generated flex lexer scans the text, a merging
 * adapter can join adjacent template-character tokens, and this look-ahead pass splits a float
 * that follows a dot into integer, dot, integer.
 */
package com.jetbrains.jinja2.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LookAheadLexer;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;

import org.jetbrains.annotations.NotNull;

public class Jinja2Lexer extends LookAheadLexer {
    public static final TokenSet TOKENS_TO_MERGE = TokenSet.create(DjangoTemplateTokenTypes.TEMPLATE_CHARACTERS);
    private IElementType myLastTokenType;

    public Jinja2Lexer() {
        this(true);
    }

    public Jinja2Lexer(boolean merging) {
        // With merging false an empty set is passed, so each TEMPLATE_CHARACTERS token stays
        // separate.
        super(new MergingLexerAdapter(new FlexAdapter(new _Jinja2FlexLexer(null)), merging ? TOKENS_TO_MERGE : TokenSet.EMPTY));
    }

    // A float literal right after a dot is split into INT_LITERAL, DOT, INT_LITERAL (e.g. "a.0.1")
    protected void lookAhead(@NotNull Lexer baseLexer) {
        IElementType tokenType = baseLexer.getTokenType();
        if (this.myLastTokenType == DjangoTemplateTokenTypes.DOT && tokenType == Jinja2TokenTypes.FLOAT_LITERAL) {
            String tokenText = baseLexer.getTokenText();
            int tokenStart = baseLexer.getTokenStart();
            int tokenEnd = baseLexer.getTokenEnd();
            // For "a.0.1", "0.1" starts at 2 and tokenPos is 1, so the three queued tokens end at
            // offsets 3, 4 and 5.
            int tokenPos = tokenText.indexOf('.');
            addToken(tokenStart + tokenPos, DjangoTemplateTokenTypes.INT_LITERAL);
            addToken(tokenStart + tokenPos + 1, DjangoTemplateTokenTypes.DOT);
            addToken(tokenEnd, DjangoTemplateTokenTypes.INT_LITERAL);
            // Consumes the float so it is not queued a second time.
            baseLexer.advance();
        }

        // Remembers the token that super.lookAhead queues next, which the following call then
        // treats as the previous token.
        this.myLastTokenType = baseLexer.getTokenType();
        super.lookAhead(baseLexer);
    }
}
