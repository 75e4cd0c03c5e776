/*
 * Parses the part of an include tag after its name: a member or literal, then an optional "with"
 * clause of name=value assignments or an "only" keyword. Errors are reported without stopping the
 * parse. The caller's open tagMarker is closed as INCLUDE_EXTENDS_TAG on every path.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

public class DjangoIncludeTagParser extends Jinja2TagParser<DjangoTemplateParsing> {
  @Override
  public void parse(PsiBuilder b, PsiBuilder.Marker tagMarker, DjangoTemplateParsing tagParser) {
    // include
    if (!tagParser.parseMemberLiteral()) {
      b.error("ID or literal expected");
    }

    if (tagParser.hasTokenText("with")) {
      tagParser.advance();

      // A bare "with" at the tag end is reported, and the loop below then does not run.
      if (tagParser.tagEnded()) {
        b.error("Parameter assignment expected");
      }

      while (!tagParser.tagEnded()) {
        {
          PsiBuilder.Marker assignment = b.mark();

          // The text is captured before parseId consumes the token, so "only" can still be
          // recognised afterwards.
          final String tokenText = b.getTokenText();

          if (!tagParser.parseId()) {
            assignment.drop();
            b.error("Identifier expected");
            break;
          }

          if (tagParser.hasTokenType(DjangoTemplateTokenTypes.ASSIGN)) {
            tagParser.advance();
            // If the value after '=' fails to parse, no ASSIGNMENT node is made, but the name and
            // '=' stay consumed.
            if (tagParser.parseMemberLiteral()) {
              assignment.done(Jinja2TemplateElementTypes.ASSIGNMENT);
            }
            else {
              assignment.drop();
            }
          }
          else if ("only".equals(tokenText)) {
            // For "with a=1 only", a=1 becomes an ASSIGNMENT and "only" is consumed with no node.
            assignment.drop();
          }
          else {
            // Rewinding to before the identifier makes errorAdvance skip that token, so each pass
            // makes progress.
            assignment.rollbackTo();
            // skip the unexpected token with an error so parsing can go on
            tagParser.errorAdvance("'only' keyword expected");
          }
        }
      }
    }

    tagMarker.done(Jinja2TemplateElementTypes.INCLUDE_EXTENDS_TAG);
  }
}
