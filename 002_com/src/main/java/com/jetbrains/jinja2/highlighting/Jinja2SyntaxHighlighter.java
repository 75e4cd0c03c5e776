/*
 * Colours Jinja2 tokens. The returned lexer splits the text, and each token type is looked up in a
 * static table filled once when the class loads. Every registered type except the float literal is
 * a Django template type, and any type missing from the table gets no highlighting.
 */
package com.jetbrains.jinja2.highlighting;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.jinja2.template.highlighting.Jinja2TemplateHighlighterColors;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.lexer.Jinja2Lexer;
import com.jetbrains.jinja2.lexer.Jinja2TokenTypes;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class Jinja2SyntaxHighlighter extends SyntaxHighlighterBase {
  /**
   * Maps each token type to its colour key; the map is written only during class initialisation
   * and is only read afterwards.
   */
  private static final Map<IElementType,TextAttributesKey> ATTRIBUTES = new HashMap<IElementType, TextAttributesKey>();
  static {
    register(DjangoTemplateTokenTypes.DJANGO_COMMENT, Jinja2TemplateHighlighterColors.DJANGO_COMMENT);
    register(DjangoTemplateTokenTypes.DJANGO_COMMENT_START, Jinja2TemplateHighlighterColors.DJANGO_COMMENT);
    register(DjangoTemplateTokenTypes.DJANGO_COMMENT_END, Jinja2TemplateHighlighterColors.DJANGO_COMMENT);
    register(DjangoTemplateTokenTypes.DJANGO_TAG_START, Jinja2TemplateHighlighterColors.DJANGO_TAG_START_END);
    register(DjangoTemplateTokenTypes.DJANGO_TAG_END, Jinja2TemplateHighlighterColors.DJANGO_TAG_START_END);
    register(DjangoTemplateTokenTypes.DJANGO_TAG_NAME, Jinja2TemplateHighlighterColors.DJANGO_TAG_NAME);
    register(DjangoTemplateTokenTypes.ID, Jinja2TemplateHighlighterColors.DJANGO_ID);

    // The word operators in, or, and, not and as all share the keyword colour.
    register(DjangoTemplateTokenTypes.IN, Jinja2TemplateHighlighterColors.DJANGO_KEYWORD);
    register(DjangoTemplateTokenTypes.OR, Jinja2TemplateHighlighterColors.DJANGO_KEYWORD);
    register(DjangoTemplateTokenTypes.AND, Jinja2TemplateHighlighterColors.DJANGO_KEYWORD);
    register(DjangoTemplateTokenTypes.NOT, Jinja2TemplateHighlighterColors.DJANGO_KEYWORD);
    register(DjangoTemplateTokenTypes.AS, Jinja2TemplateHighlighterColors.DJANGO_KEYWORD);

    // All three string forms share one string colour, and integers share the number colour with
    // the float literal below.
    register(DjangoTemplateTokenTypes.DOUBLE_QUOTED_STRING_LITERAL, Jinja2TemplateHighlighterColors.DJANGO_STRING_LITERAL);
    register(DjangoTemplateTokenTypes.I18N_STRING_LITERAL, Jinja2TemplateHighlighterColors.DJANGO_STRING_LITERAL);
    register(DjangoTemplateTokenTypes.SINGLE_QUOTED_STRING_LITERAL, Jinja2TemplateHighlighterColors.DJANGO_STRING_LITERAL);
    register(DjangoTemplateTokenTypes.INT_LITERAL, Jinja2TemplateHighlighterColors.DJANGO_NUMBER);

    register(Jinja2TokenTypes.FLOAT_LITERAL, Jinja2TemplateHighlighterColors.DJANGO_NUMBER);
  }

  @NotNull
  public Lexer getHighlightingLexer() {
    return new Jinja2Lexer();
  }

  @NotNull
  public TextAttributesKey[] getTokenHighlights(final IElementType tokenType) {
    // A type that was never registered yields null, which pack turns into an empty array, so such
    // a token is left uncoloured.
    return pack(ATTRIBUTES.get(tokenType));
  }

  private static void register(final IElementType type, final TextAttributesKey key) {
    ATTRIBUTES.put(type, key);
  }
}
