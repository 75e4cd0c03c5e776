/*
 * A thin wrapper around one PsiBuilder that gives parsers short helpers for marking, advancing,
 * testing token types and reporting errors. Every helper acts on the same builder, so the current
 * token and the open markers are shared with the subclass. createTokenElement and errorToken both
 * wrap the current token in a node, while error only attaches a message without consuming
 * anything.
 */
package com.jetbrains.appengine.lang.gql.parsing.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;

class Parsing {
    private final PsiBuilder myPsiBuilder;

    protected Parsing(final PsiBuilder psiBuilder) {
        myPsiBuilder = psiBuilder;
    }

    protected void createTokenElement(IElementType type) {
        final PsiBuilder.Marker marker = mark();
        advance();
        marker.done(type);
    }

    /**
     * Unlike errorToken, this puts the message before the token and skips the token outside any
     * error node.
     */
    protected void consumeErrorToken(String msg) {
        error(msg);
        advance();
    }

    protected void errorToken(String msg) {
        // создаем маркер error
        final PsiBuilder.Marker err = mark();
        // продвигаемся вперед, чтобы маркер error покрыл текущий токен
        advance();
        err.error(msg);
    }

    protected boolean hasTokenType(IElementType type, IElementType... types) {
        final IElementType tokenType = myPsiBuilder.getTokenType();
        if (tokenType == type) return true;
        for (IElementType t: types) {
            if (tokenType == t) return true;
        }
        return false;
    }

    protected PsiBuilder.Marker mark() {
        return myPsiBuilder.mark();
    }

    protected boolean eof() {
        return myPsiBuilder.eof();
    }

    protected void advance() {
        myPsiBuilder.advanceLexer();
    }

    protected void error(String message) {
        myPsiBuilder.error(message);
    }

    protected String getTokenText() {
        return myPsiBuilder.getTokenText();
    }
}
