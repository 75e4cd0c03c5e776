/*
 * Parses the body of a with tag as a run of declarations until the tag ends, each either `value as
 * name` or `name=value`, reporting errors in place and finishing the tag marker as a with-tag
 * element only when at least one declaration parsed.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTagParser;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

public class DjangoWithTagParser extends DjangoTagParser<DjangoTemplateParsing> {
  @Override
  public void parse(final PsiBuilder builder, final PsiBuilder.Marker tagStartMarker, final DjangoTemplateParsing psiBuilderParsing) {
    // Set once any declaration succeeds; at the end it decides whether the marker becomes a
    // WITH_TAG node or is dropped.
    boolean foundDeclaration = false;
    do {
      boolean asRequired = false;
      // A literal can only start the `value as name` form, so 'as' becomes mandatory for it; an id
      // may still be the left side of `name=value`.
      if (psiBuilderParsing.isLiteral()) {
        asRequired = true;
        psiBuilderParsing.parseLiteral();
      } else if (psiBuilderParsing.isIdOrLiteral()) {
        psiBuilderParsing.parseMemberExpr();
      } else {
        builder.error("Id or literal expected");
        psiBuilderParsing.advance();
        // In a do-while, continue jumps straight to the tagEnded check, so a bad token is skipped
        // and the loop stops if it was the last one.
        continue;
      }
      psiBuilderParsing.parseFilters();
      if (psiBuilderParsing.parseAsExpression(false)) {
        foundDeclaration = true;
      } else if (asRequired) {
        builder.error("'as' expected");
      } else if (psiBuilderParsing.hasTokenType(DjangoTemplateTokenTypes.ASSIGN)) {
        psiBuilderParsing.advance();
        if (psiBuilderParsing.parseMemberLiteral(false)) {
          foundDeclaration = true;
        } else {
          builder.error("Value expected");
        }
      } else {
        builder.error("'as' or '=' expected");
      }
    }
    while (!psiBuilderParsing.tagEnded());
    if (foundDeclaration) {
      tagStartMarker.done(DjangoTemplateElementTypes.WITH_TAG);
    }
    else {
      tagStartMarker.drop();
    }
  }
}
