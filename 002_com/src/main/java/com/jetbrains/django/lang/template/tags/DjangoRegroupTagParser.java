/*
 * Parses a regroup tag of the form {% regroup list|filters by key as name %} into a REGROUP_TAG
 * node, reporting an error for each missing part.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

public class DjangoRegroupTagParser extends Jinja2TagParser<DjangoTemplateParsing> {

  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, DjangoTemplateParsing templateParser) {

    if (!templateParser.parseMemberExpr()) {
      builder.error("Member expression expected");
    }

    templateParser.parseFilters();

    // Without 'by' the rest of the tag cannot be placed, so the marker is dropped and no regroup
    // node is produced.
    if (builder.getTokenType() != DjangoTemplateTokenTypes.BY) {
      builder.error("'by' keyword expected");
      tagStartMarker.drop();
      return;
    }
    else {
      builder.advanceLexer();
    }

    if (!templateParser.parseMemberExpr()) {
      builder.error("Member expression expected");
    }

    // A missing 'as' is only reported, and parsing continues so the target name can still be read.
    if (builder.getTokenType() != DjangoTemplateTokenTypes.AS) {
      builder.error("'as' keyword expected");
    }

    // If the tag closes here, as in {% regroup x by y %}, there is no target name and the marker
    // is dropped; otherwise the current token is skipped before the name is parsed.
    if (templateParser.tagEnded()) {
      tagStartMarker.drop();
      return;
    }
    else {
      builder.advanceLexer();
    }

    if (!templateParser.parseNamedExpr()) {
      builder.error("Name expected");
    }
    tagStartMarker.done(Jinja2TemplateElementTypes.REGROUP_TAG);
  }
}
