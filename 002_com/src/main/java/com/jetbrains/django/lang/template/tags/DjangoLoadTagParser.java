/*
 * Parses the body of a load tag such as {% load a b from lib %}, turning each identifier into a
 * member-name expression and the word from into a FROM element, then closing the whole tag as
 * LOAD_TAG.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

public class DjangoLoadTagParser extends Jinja2TagParser<DjangoTemplateParsing> {

  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, DjangoTemplateParsing templateParser) {
    // foundContents records that at least one name was parsed, while fromFound and foundLib track
    // the from clause, which accepts a single library name.
    boolean foundContents = false;
    boolean fromFound = false;
    boolean foundLib = false;
    while (builder.getTokenType() == DjangoTemplateTokenTypes.ID) {
      if ("from".equals(builder.getTokenText())) {
        if (!foundContents) {
          builder.error("Identifier expected before from keyword");
        }
        templateParser.createTokenElement(Jinja2TemplateElementTypes.FROM);
        fromFound = true;
        continue;
      }
      // After from only one identifier is allowed: in {% load a from lib x %}, lib sets foundLib
      // and x reports an error and ends the loop.
      if (fromFound) {
        if (foundLib) {
          builder.error("%} expected");
          break;
        }
        else {
          foundLib = true;
        }
      }
      templateParser.parseMemberExpr(Jinja2TemplateElementTypes.MEMBER_NAME,
                                     true);
      foundContents = true;
    }

    // Catches both an empty tag and a from with no library after it, and the marker is completed
    // in every case so the tag node still exists.
    if (!foundContents || (fromFound && !foundLib)) {
      builder.error("Member expression expected");
    }
    tagStartMarker.done(Jinja2TemplateElementTypes.LOAD_TAG);
  }
}
