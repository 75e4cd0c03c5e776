/*
 * Parses a filter tag's filter chain into a FILTERS node, skips any commas that follow, and closes
 * the tag as FILTER_TAG.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTagParser;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

public class DjangoFilterTagParser<T extends DjangoTemplateParsing> extends DjangoTagParser<T> implements DjangoTemplateTokenTypes {
  @Override
  public void parse(final PsiBuilder builder, final PsiBuilder.Marker tagStartMarker, final T templateParser) {
    // The marker is kept only when both the expression and its filters parse; otherwise it is
    // dropped, so no empty FILTERS node is left in the tree.
    final PsiBuilder.Marker filters = builder.mark();
    if (templateParser.parseFilterExpression()) {
      if (templateParser.parseFilters()) filters.done(DjangoTemplateElementTypes.FILTERS);
      else filters.drop();
    }
    else filters.drop();

    while (!templateParser.tagEnded() && builder.getTokenType() == COMMA) builder.advanceLexer();

    tagStartMarker.done(DjangoTemplateElementTypes.FILTER_TAG);
  }

}
