/*
 * Parses an include tag: an expression, an optional 'ignore missing' pair and the context part,
 * completing the Django INCLUDE_EXTENDS_TAG type.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTagParser;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

public class Jinja2IncludeTagParser extends DjangoTagParser<Jinja2TemplateParsing> {
  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, Jinja2TemplateParsing parsing) {
    if(!parsing.parseExpression()) {
      tagStartMarker.drop();
      return;
    }
    if(parsing.hasTokenText("ignore")) {
      // Both words go under one SOFT_KEYWORD node; if 'missing' is absent the node holds only
      // 'ignore' and an error is logged.
      final PsiBuilder.Marker mark = parsing.mark();
      parsing.advance();
      if(!parsing.hasTokenText("missing")) {
        parsing.error("'missing' expected");
      }
      else {
        parsing.advance();
      }
      mark.done(Jinja2ElementTypes.SOFT_KEYWORD);
    }
    parsing.parseContext();

    tagStartMarker.done(DjangoTemplateElementTypes.INCLUDE_EXTENDS_TAG);
  }
}
