/*
 * Parses a filter tag body: an expression followed by filters, wrapped as FILTERS. It then skips
 * stray commas and closes the tag as FILTER_TAG.
 */
package com.jetbrains.jinja2.template.tags;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;

public class Jinja2FilterTagParser<T extends DjangoTemplateParsing> extends Jinja2TagParser<T> implements DjangoTemplateTokenTypes {
  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, T templateParser) {
    final PsiBuilder.Marker filters = builder.mark();
    if (templateParser.parseFilterExpression()) {
      if (templateParser.parseFilters()) {
        // FILTERS is built only when both steps succeed; otherwise the marker is dropped, which
        // removes the grouping but not the tokens already consumed.
        filters.done(Jinja2TemplateElementTypes.FILTERS);
      }
      else filters.drop();
    }
    else filters.drop();

    while(!templateParser.tagEnded() && builder.getTokenType() == COMMA) {
      builder.advanceLexer();
    }

    tagStartMarker.done(Jinja2TemplateElementTypes.FILTER_TAG);
  }
}
