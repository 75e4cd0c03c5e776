/*
 * Parses a macro tag: a name, then a signature that must start with a parenthesis.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTagParser;
import com.jetbrains.jinja2.lexer.Jinja2TokenTypes;

/**
 * @see com.jetbrains.jinja2.tags.Jinja2MacroTag
 */
public class Jinja2MacroTagParser extends DjangoTagParser<Jinja2TemplateParsing> {
  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, Jinja2TemplateParsing parsing) {
    if(!parsing.parseNamedExpr()) {
      parsing.error("Name expected");
      // Each failure logs an error and still completes MACRO_TAG, so a partial macro keeps its
      // node; parseSignature is reached only with the parenthesis as the current token.
      tagStartMarker.done(Jinja2ElementTypes.MACRO_TAG);
      return;
    }
    if(!parsing.hasTokenType(Jinja2TokenTypes.LPAR)) {
      parsing.error("Opening parenthesis expected");
      tagStartMarker.done(Jinja2ElementTypes.MACRO_TAG);
      return;
    }
    parsing.parseSignature();
    tagStartMarker.done(Jinja2ElementTypes.MACRO_TAG);
  }
}
