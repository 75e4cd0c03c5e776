/*
 * Parses the body of a call tag into a CALL_TAG node: an optional parenthesised signature, then an
 * expression.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTagParser;
import com.jetbrains.jinja2.lexer.Jinja2TokenTypes;

/**
 * @see com.jetbrains.jinja2.tags.Jinja2CallTag
 */
public class Jinja2CallTagParser extends DjangoTagParser<Jinja2TemplateParsing> {
  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, Jinja2TemplateParsing parsing) {
    // The signature is parsed only when the tag opens with a parenthesis; CALL_TAG is completed
    // even if the expression fails.
    if(parsing.hasTokenType(Jinja2TokenTypes.LPAR)) {
      parsing.parseSignature();
    }
    parsing.parseExpression();
    tagStartMarker.done(Jinja2ElementTypes.CALL_TAG);
  }
}
