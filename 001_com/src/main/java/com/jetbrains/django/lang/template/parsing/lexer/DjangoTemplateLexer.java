/*
 * Tokenizes Django templates with a generated Flex lexer wrapped in a FlexAdapter, then merges
 * each run of consecutive template-character tokens into a single token.
 */
package com.jetbrains.django.lang.template.parsing.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;

/**
 * Flex-based Django template lexer that merges adjacent template character tokens.
 */

public class DjangoTemplateLexer extends MergingLexerAdapter {
  public static final TokenSet TOKENS_TO_MERGE = TokenSet.create(DjangoTemplateTokenTypes.TEMPLATE_CHARACTERS);
  public DjangoTemplateLexer() {
    // The Flex lexer gets a null reader because FlexAdapter resets it with the text to lex.
    super(new FlexAdapter(new _DjangoTemplateFlexLexer(null)), TOKENS_TO_MERGE);
  }
}
