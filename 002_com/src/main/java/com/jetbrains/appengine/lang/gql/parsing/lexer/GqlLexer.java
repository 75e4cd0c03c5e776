/*
 * Wraps _GqlFlexLexer in a FlexAdapter; text arrives later through reset, not a Reader.
 */
package com.jetbrains.appengine.lang.gql.parsing.lexer;

import com.intellij.lexer.FlexAdapter;

import java.io.Reader;

public class GqlLexer extends FlexAdapter {
    public GqlLexer() {
        super(new _GqlFlexLexer((Reader) null));
    }
}
