/*
 * Parses a from tag of the form source, 'import', then comma-separated names each with an optional
 * 'as' alias, followed by the context part. Every exit path completes FROM_TAG, so the node exists
 * even when the tag is malformed.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTagParser;

public class Jinja2FromTagParser extends DjangoTagParser<Jinja2TemplateParsing> {
  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, Jinja2TemplateParsing parsing) {
    if(!parsing.parseSingleExpression()) {
      parsing.error("Expression expected");
      tagStartMarker.done(Jinja2ElementTypes.FROM_TAG);
      return;
    }

    if(!parsing.hasTokenText("import")) {
      parsing.error("'import' expected");
      tagStartMarker.done(Jinja2ElementTypes.FROM_TAG);
      return;
    }
    parsing.createTokenElement(Jinja2ElementTypes.SOFT_KEYWORD);

    // For a, b as c the loop parses a, sees a comma, parses b, aliases it to c and stops with no
    // comma left; a failed name ends the list with an error.
    while(true) {
      if(!parsing.parseNamedExpr()) {
        parsing.error("named expression expected");
        break;
      }
      if(parsing.hasTokenText("as")) {
        parsing.createTokenElement(Jinja2ElementTypes.SOFT_KEYWORD);
        if(!parsing.parseNamedExpr()) {
          parsing.error("named expression expected");
          break;
        }
      }
      if(parsing.hasTokenType(DjangoTemplateTokenTypes.COMMA)) {
        parsing.advance();
      }
      else {
        break;
      }
    }
    parsing.parseContext();
    tagStartMarker.done(Jinja2ElementTypes.FROM_TAG);
  }
}
