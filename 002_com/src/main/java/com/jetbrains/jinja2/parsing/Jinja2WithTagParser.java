/*
 * Parses a with tag made of comma-separated name = expression pairs, always completing the Django
 * WITH_TAG.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTagParser;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

public class Jinja2WithTagParser extends DjangoTagParser<Jinja2TemplateParsing> {
  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, Jinja2TemplateParsing parsing) {
    while(true) {
      // A missing name ends the loop without an error, so an empty tag or a trailing comma goes
      // unreported; the other failures log an error and stop.
      if(!parsing.parseNamedExpr()) {
        break;
      }
      if(!parsing.hasTokenType(DjangoTemplateTokenTypes.ASSIGN)) {
        parsing.error("'=' expected");
        break;
      }
      parsing.advance();
      if(!parsing.parseSingleExpression()) {
        parsing.error("Expression expected");
        break;
      }
      // A comma means another pair follows; anything else ends the list.
      if(parsing.hasTokenType(DjangoTemplateTokenTypes.COMMA)) {
        parsing.advance();
      }
      else {
        break;
      }
    }

    tagStartMarker.done(DjangoTemplateElementTypes.WITH_TAG);
  }
}
