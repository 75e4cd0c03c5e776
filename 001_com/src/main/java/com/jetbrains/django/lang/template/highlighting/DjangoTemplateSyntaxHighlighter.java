/*
 * Maps Django template tokens to colour keys. The Django lexer produces the tokens, and a small
 * fixed table colours the token types Django adds. Every other token falls back to the inherited
 * Jinja2 colours. getTokenHighlights consults the table first, so an entry there overrides the
 * parent for that token.
 */
package com.jetbrains.django.lang.template.highlighting;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.django.lang.template.parsing.lexer.DjangoTemplateLexer;
import com.jetbrains.jinja2.highlighting.Jinja2SyntaxHighlighter;
import com.jetbrains.jinja2.template.highlighting.Jinja2TemplateHighlighterColors;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

/**
 * Colours of Django template tokens: the template colours Jinja2 uses, over the Django lexer, plus the tokens
 * only Django has.
 */
public class DjangoTemplateSyntaxHighlighter extends Jinja2SyntaxHighlighter {
  /**
   * Map.of is immutable and rejects duplicate keys when the class loads, so each token type
   * appears once.
   */
  private static final Map<IElementType, TextAttributesKey> DJANGO_ONLY = Map.of(
    DjangoTemplateTokenTypes.IS, Jinja2TemplateHighlighterColors.DJANGO_KEYWORD,
    DjangoTemplateTokenTypes.BY, Jinja2TemplateHighlighterColors.DJANGO_KEYWORD,
    DjangoTemplateTokenTypes.DJANGO_UNCLOSED_BLOCK_COMMENT, Jinja2TemplateHighlighterColors.DJANGO_COMMENT,
    DjangoTemplateTokenTypes.DJANGO_COMMENT_START_WITHOUT_END, Jinja2TemplateHighlighterColors.DJANGO_COMMENT,
    DjangoTemplateTokenTypes.DJANGO_COMMENT_END_WITHOUT_START, Jinja2TemplateHighlighterColors.DJANGO_COMMENT);

  @NotNull
  @Override
  public Lexer getHighlightingLexer() {
    // A new lexer is made on each call, so callers never share lexer state.
    return new DjangoTemplateLexer();
  }

  @NotNull
  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    // Maps made by Map.of throw NullPointerException on a null lookup, so tokenType must not be
    // null here.
    TextAttributesKey key = DJANGO_ONLY.get(tokenType);
    // For example, IS gets just DJANGO_KEYWORD, while a token absent from the table gets whatever
    // the Jinja2 parent returns.
    return key != null ? pack(key) : super.getTokenHighlights(tokenType);
  }
}
