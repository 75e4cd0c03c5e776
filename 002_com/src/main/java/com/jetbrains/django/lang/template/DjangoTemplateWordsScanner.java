package com.jetbrains.django.lang.template;

import com.intellij.lang.cacheBuilder.DefaultWordsScanner;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.django.lang.template.parsing.lexer.DjangoTemplateLexer;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;

/**
 * The words of a Django template for the word index: identifiers and tag names as code, the words of comments and
 * of string literals (paths and view names in them).
 */
public class DjangoTemplateWordsScanner extends DefaultWordsScanner {
  public DjangoTemplateWordsScanner() {
    // The arguments are, in order: lexer, identifier tokens, comment tokens and literal tokens.
    // Translated strings are indexed as literals, together with the plain string literals.
    super(new DjangoTemplateLexer(),
          TokenSet.create(DjangoTemplateTokenTypes.ID, DjangoTemplateTokenTypes.DJANGO_TAG_NAME),
          DjangoTemplateTokenTypes.COMMENT_TOKENS,
          TokenSet.orSet(DjangoTemplateTokenTypes.STRING_LITERALS, TokenSet.create(DjangoTemplateTokenTypes.I18N_STRING_LITERAL)));
  }
}
