/*
 * Parses the arguments of a with tag as a run of bindings, each either "value as name" or
 * "name=value". Errors go to the builder, and the tag is wrapped as a WITH_TAG node only when at
 * least one binding parses.
 */
package com.jetbrains.django.lang.template.tags;

import com.jetbrains.jinja2.Jinja2Bundle;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.intellij.lang.PsiBuilder;
import com.jetbrains.django.ui.DjangoBundle;

public class DjangoWithTagParser extends Jinja2TagParser<DjangoTemplateParsing> {
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, DjangoTemplateParsing templateParser) {
    // Set once any binding completes, through either an as clause or an assignment; it decides at
    // the end between done and drop.
    boolean inTag = false;
    do {
      boolean needAs = false;
      // A literal cannot be the left side of name=value, so it must be followed by an as clause.
      if (templateParser.isLiteral()) {
        needAs = true;
        templateParser.parseLiteral();
      } else if (templateParser.isIdOrLiteral()) {
        templateParser.parseMemberExpr();
      } else {
        builder.error(DjangoBundle.message("django.parse.error.id.or.literal.expected"));
        templateParser.advance();
        // In a do-while, continue still checks tagEnded, so unexpected tokens are skipped one at a
        // time until the tag closes.
        continue;
      }
      templateParser.parseFilters();
      if (templateParser.parseAsExpression(false)) {
        inTag = true;
      } else if (needAs) {
        builder.error(DjangoBundle.message("django.parse.error.as.expected"));
      } else if (templateParser.hasTokenType(DjangoTemplateTokenTypes.ASSIGN)) {
        templateParser.advance();
        if (!templateParser.parseMemberLiteral(false)) {
          builder.error(Jinja2Bundle.message("django.parse.error.value.expected"));
        }
        else {
          inTag = true;
        }
      }
      else {
        builder.error(DjangoBundle.message("django.parse.error.as.or.equals.expected"));
      }
    }
    while (!templateParser.tagEnded());
    
    // With no binding parsed, the marker is dropped and the tag's tokens get no WITH_TAG node.
    if (inTag) {
      tagStartMarker.done(Jinja2TemplateElementTypes.WITH_TAG);
    }
    else {
      tagStartMarker.drop();
    }
  }
}
