/*
 * Parses an import tag: a source expression, 'as', a name and the context part, completing
 * IMPORT_TAG.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTagParser;

public class Jinja2ImportTagParser extends DjangoTagParser<Jinja2TemplateParsing> {
  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, Jinja2TemplateParsing parser) {
    if(!parser.parseSingleExpression()) {
      parser.error("Expression expected");
      // Unlike the later errors, a missing source drops the marker, so no IMPORT_TAG node is made.
      tagStartMarker.drop();
      return;
    }

    if(!parser.hasTokenType(DjangoTemplateTokenTypes.AS)) {
      parser.error("'as' expected");
    }
    else {
      parser.advance();
      if(!parser.parseNamedExpr()) {
        parser.error("name expected");
      }
      else {
        // The context part is parsed only after a valid alias name.
        parser.parseContext();
      }
    }

    tagStartMarker.done(Jinja2ElementTypes.IMPORT_TAG);
  }
}
