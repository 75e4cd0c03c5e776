/*
 * Parses a static tag's body: a member or literal path followed by an optional 'as name' clause,
 * always closing the tag as STATIC_TAG.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

public class DjangoStaticTagParser<T extends DjangoTemplateParsing> extends Jinja2TagParser<T> {
  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, T templateParser) {
    if (!templateParser.parseMemberLiteral()) {
      builder.error("ID or literal expected");
    }

    if (templateParser.hasTokenType(DjangoTemplateTokenTypes.AS)) {
      // The marker wraps the 'as' keyword and the name so both form one AS_ID node, and it is
      // dropped when neither a string literal nor an identifier follows.
      PsiBuilder.Marker marker = builder.mark();
      builder.advanceLexer();
      if (templateParser.isStringLiteral() || templateParser.isId()) {
        templateParser.parseNamedExpr();
        marker.done(Jinja2TemplateElementTypes.AS_ID);
      } else {
        templateParser.error("Id or literal expected");
        marker.drop();
      }
    }

    tagStartMarker.done(Jinja2TemplateElementTypes.STATIC_TAG);
  }
}
