/*
 * Parses cycle tag arguments. These are one or more ids or literals, each optionally followed by a
 * comma, then an optional as clause and an optional trailing silent word. The whole tag is closed
 * as CYCLE_TAG.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

public class DjangoCycleTagParser extends Jinja2TagParser<DjangoTemplateParsing> {
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, DjangoTemplateParsing templateParser) {
    // The do-while makes at least one value required, so an empty argument list is reported.
    do {
      if (templateParser.parseIdOrLiteral()) {
        templateParser.parseComma();
      }
      else {
        builder.error("ID or literal expected");
      }
    }
    while (templateParser.isIdOrLiteral());

    templateParser.parseAsExpression(false);

    // Any trailing id is consumed even when it is not silent, so only an error marks the wrong
    // word.
    if (templateParser.isId()) {
      if (!"silent".equals(builder.getTokenText())) builder.error("'silent' keyword expected");
      builder.advanceLexer();
    }

    tagStartMarker.done(Jinja2TemplateElementTypes.CYCLE_TAG);
  }
}
