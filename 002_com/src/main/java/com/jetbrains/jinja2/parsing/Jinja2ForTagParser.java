/*
 * Parses a for tag: loop targets, 'in', the iterated tuple, an optional 'if' filter expression and
 * an optional 'recursive' word, always completing FOR_TAG from the Django element types.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTagParser;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

public class Jinja2ForTagParser extends DjangoTagParser<Jinja2TemplateParsing> implements DjangoTemplateTokenTypes {
  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, Jinja2TemplateParsing templateParsing) {
    templateParsing.parseNameList();
    // A missing 'in' is reported but parsing continues at the same token.
    if(builder.getTokenType() != IN) {
      builder.error("'in' expected");
    }
    else {
      builder.advanceLexer();
    }
    templateParsing.parseTuple(TokenSet.EMPTY, false, false);

    if(templateParsing.hasTokenText("if")) {
      templateParsing.createTokenElement(Jinja2ElementTypes.SOFT_KEYWORD);
      templateParsing.parseExpression();
    }

    // Checked directly on the builder's text; no expression follows this keyword.
    if("recursive".equals(builder.getTokenText())) {
      templateParsing.createTokenElement(Jinja2ElementTypes.SOFT_KEYWORD);
    }

    tagStartMarker.done(DjangoTemplateElementTypes.FOR_TAG);
  }
}
