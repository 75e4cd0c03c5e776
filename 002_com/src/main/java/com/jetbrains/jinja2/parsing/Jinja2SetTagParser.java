/*
 * Parses a set tag: target names, an optional dotted attribute chain, an optional '=' expression
 * and then filters, completing SET_TAG.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTagParser;

/**
 * @see com.jetbrains.jinja2.tags.Jinja2SetTag
 */
public class Jinja2SetTagParser extends DjangoTagParser<Jinja2TemplateParsing> {
  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, Jinja2TemplateParsing parsing) {
    parsing.parseNameList();
    // For targets followed by .b.c the loop runs twice, each time consuming the dot and then an
    // identifier or literal.
    while(parsing.hasTokenType(DjangoTemplateTokenTypes.DOT)) {
      parsing.advance();
      parsing.parseIdOrLiteral();
    }
    if(parsing.hasTokenType(DjangoTemplateTokenTypes.ASSIGN)) {
      parsing.advance();
      parsing.parseExpression();
    }
    parsing.parseFilters();
    tagStartMarker.done(Jinja2ElementTypes.SET_TAG);
  }
}
