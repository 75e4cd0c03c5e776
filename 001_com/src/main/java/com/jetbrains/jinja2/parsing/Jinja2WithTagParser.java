/*
 * Parses a with tag as a comma-separated list of name = expression pairs and closes it as a with
 * tag node, even when a pair is malformed.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.Jinja2Bundle;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;

public class Jinja2WithTagParser extends Jinja2TagParser<Jinja2TemplateParsing> {

  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, Jinja2TemplateParsing parser) {
    // The loop stops quietly when no name starts a pair, and with an error on a missing equals
    // sign or value; for example, a = 1, b = 2 runs twice and ends when no comma follows.
    while(parser.parseNamedExpr()) {
      if (!parser.hasTokenType(DjangoTemplateTokenTypes.ASSIGN)) {
        parser.error(Jinja2Bundle.message("jinja2.parsing.error.equals.expected"));
        break;
      }
      parser.advance();
      if (!parser.parseSingleExpression()) {
        parser.error(Jinja2Bundle.message("jinja2.parsing.error.expression.expected"));
        break;
      }
      if (!parser.hasTokenType(DjangoTemplateTokenTypes.COMMA)) {
        break;
      }
      parser.advance();
    }
    tagStartMarker.done(Jinja2TemplateElementTypes.WITH_TAG);
  }
}
