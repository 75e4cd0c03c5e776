/*
 * Parses the body of a for tag: a name list, the in keyword, one member literal and an optional
 * trailing reversed, then closes the marker as a FOR_TAG element.
 */
package com.jetbrains.jinja2.tags;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

public class Jinja2ForTagParser extends Jinja2TagParser<DjangoTemplateParsing> implements DjangoTemplateTokenTypes {
  @Override
  public void parse(PsiBuilder b, PsiBuilder.Marker tagMarker, DjangoTemplateParsing tagParser) {
    tagParser.parseNameList();

    if (b.getTokenType() != IN) {
      // A missing in is reported without consuming the token, so the member literal parse starts
      // at that token.
      b.error("'in' expected");
    }
    else {
      b.advanceLexer();
    }

    tagParser.parseMemberLiteral();

    // optional 'reversed' keyword at the end of the for tag, e.g. {%for node in tree reversed%}
    if ("reversed".equals(b.getTokenText())) {
      b.advanceLexer();
    }

    tagMarker.done(Jinja2TemplateElementTypes.FOR_TAG);
  }
}
