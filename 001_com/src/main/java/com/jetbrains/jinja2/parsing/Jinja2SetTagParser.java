/*
 * Parses a set tag: target names, an optional dotted attribute chain, an optional assignment of an
 * expression, and trailing filters.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;

public class Jinja2SetTagParser extends Jinja2TagParser<Jinja2TemplateParsing> {

  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, Jinja2TemplateParsing parser) {
    parser.parseNameList();

    // Each dot is followed by one identifier or literal; for example, x.y.z takes two rounds.
    while (parser.hasTokenType(DjangoTemplateTokenTypes.DOT)) {
      parser.advance();
      parser.parseIdOrLiteral();
    }

    // Without an equals sign, only the names and filters are parsed.
    if (parser.hasTokenType(DjangoTemplateTokenTypes.ASSIGN)) {
      parser.advance();
      parser.parseExpression();
    }
    parser.parseFilters();
    tagStartMarker.done(Jinja2ElementTypes.SET_TAG);
  }
}
