/*
 * Parses a url tag: a view given as a quoted string or as colon-separated member names such as
 * ns:view, then arguments handed to the shared URL argument parser, then an optional 'as name'
 * clause, with the tag always completed as URL_TAG.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;
import com.jetbrains.django.lang.template.psi.impl.url.arguments.DjangoUrlArgumentsParser;

public class DjangoUrlTagParser extends Jinja2TagParser<DjangoTemplateParsing> {

  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, DjangoTemplateParsing templateParser) {
    if (templateParser.isStringLiteral()) {
      PsiBuilder.Marker urlView = builder.mark();
      templateParser.parseStringLiteral();
      urlView.done(DjangoTemplateElementTypes.URL_VIEW_IN_QUOTES);
    } else {
      PsiBuilder.Marker urlName = builder.mark();
      // nameParsed turns false when any segment fails, so a partial name like ns: leaves no
      // URL_VIEW_NO_QUOTES node while an error still marks each missing part.
      boolean nameParsed = true;
      if (!templateParser.parseMemberExpr(Jinja2TemplateElementTypes.MEMBER_NAME)) {
        memberExpected(builder);
        nameParsed = false;
      }
      while (builder.getTokenType() == DjangoTemplateTokenTypes.COLON) {
        builder.advanceLexer();
        if (!templateParser.parseMemberExpr(Jinja2TemplateElementTypes.MEMBER_NAME)) {
          memberExpected(builder);
          nameParsed = false;
        }
      }
      if (nameParsed) {
        urlName.done(DjangoTemplateElementTypes.URL_VIEW_NO_QUOTES);
      } else {
        urlName.drop();
      }
    }
    
    // Arguments are read while the next token can start an expression, and a false return from the
    // argument parser ends the loop.
    while (templateParser.isExpressionStart()) {
      if (!DjangoUrlArgumentsParser.parseUrlArgument(builder, templateParser))
        break;
    }
    
    if (builder.getTokenType() == DjangoTemplateTokenTypes.AS) {
      builder.advanceLexer();
      if (!templateParser.parseNamedExpr()) {
        builder.error("Named expression expected");
      }
    }
    
    tagStartMarker.done(DjangoTemplateElementTypes.URL_TAG);
  }

  private static void memberExpected(PsiBuilder builder) {
    builder.error("View name expected");
  }
}
