/*
 * Wraps the generated flex scanner in a lexer adapter that joins runs of adjacent template-text
 * and whitespace tokens into single tokens.
 */
package com.jetbrains.pyramid.templates.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.TokenSet;

import java.io.Reader;

public class ChameleonFlexLexer extends MergingLexerAdapter {
    /**
     * ChameleonIndentingLexer passes this same set, so both lexers merge the same token kinds.
     */
    public static final TokenSet TOKENS_TO_MERGE = TokenSet.create(ChameleonTokenTypes.TEMPLATE_CHARACTERS, ChameleonTokenTypes.WHITESPACE);

    public ChameleonFlexLexer() {
        super(new FlexAdapter(new _ChameleonFlexLexer((Reader) null)), TOKENS_TO_MERGE);
    }
}
