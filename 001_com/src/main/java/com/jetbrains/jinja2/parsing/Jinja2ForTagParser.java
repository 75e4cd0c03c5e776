/*
 * Parses a for tag: loop target names, the in keyword, the iterated tuple, then an optional if
 * filter and recursive modifier. The marker is always closed as a for tag node.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.jinja2.Jinja2Bundle;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;

public class Jinja2ForTagParser extends Jinja2TagParser<Jinja2TemplateParsing> implements DjangoTemplateTokenTypes {

  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, Jinja2TemplateParsing parser) {
    parser.parseNameList();
    // A missing in only records an error, and parsing continues so the iterable still gets a tree.
    if (builder.getTokenType() != IN) {
      builder.error(Jinja2Bundle.message("jinja2.parsing.expected.in"));
    }
    else {
      builder.advanceLexer();
    }
    // The iterable is parsed as a tuple with an empty stop token set.
    parser.parseTuple(TokenSet.EMPTY, false, false);

    // The if and recursive words are matched by text rather than token type and wrapped as soft
    // keyword nodes; recursive is checked after the optional if expression.
    if (parser.hasTokenText("if")) {
      parser.createTokenElement(Jinja2ElementTypes.SOFT_KEYWORD);
      parser.parseExpression();
    }
    if ("recursive".equals(builder.getTokenText())) {
      parser.createTokenElement(Jinja2ElementTypes.SOFT_KEYWORD);
    }
    tagStartMarker.done(Jinja2TemplateElementTypes.FOR_TAG);
  }
}
