/*
 * Parses the arguments of a blocktrans tag until the tag's end token, then closes it as
 * BLOCKTRANS_TAG. The asvar and trimmed keywords are checked for order and duplicates. After with,
 * count or and, it parses bindings in either the name=value form or the value as name form.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

public class DjangoBlockTransTagParser extends Jinja2TagParser<DjangoTemplateParsing> {
  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, DjangoTemplateParsing templateParser) {
    // These flags record which keywords have already appeared, to enforce ordering.
    boolean withParsed = false;
    boolean trimmedParsed = false;
    boolean asVarParsed = false;

    while (builder.getTokenType() != DjangoTemplateTokenTypes.DJANGO_TAG_END) {
      final String tokenText = builder.getTokenText();
      // Null token text means the input has run out before the tag end.
      if (tokenText == null) break;
      if (Jinja2BlockTransTag.AS_VAR_KEYWORD.equals(tokenText)) {
        // The error is reported when asvar comes after any other argument, but the keyword and its
        // id are still consumed so parsing can continue.
        if (asVarParsed || withParsed || trimmedParsed) {
          builder.error("'asVar' should be the first argument of tag");
        }
        else {
          asVarParsed = true;
        }
        builder.advanceLexer();
        if (!templateParser.parseId()) {
          builder.error("id expected");
        }
      }
      else if (Jinja2BlockTransTag.TRIMMED_KEYWORD.equals(tokenText)) {
        if (withParsed) {
          builder.error("'trimmed' should be the first argument of tag");
        }
        else if (trimmedParsed) {
          builder.error("'trimmed' argument duplicated");
        }
        else {
          trimmedParsed = true;
        }
        builder.advanceLexer();
      }
      else if (!withParsed && !asVarParsed && !isBlocktransKeyword(tokenText)) {
        builder.error("Unknown subtag for blocktrans found. 'with', 'count' or 'and' expected.");
        break;
      }
      else {
        if (tokenText.equals("with")) {
          withParsed = true;
        }

        // After with, a non-keyword token starts the next binding, so it is not skipped. For
        // example, with a=b c=d reaches c here and parses it as another binding.
        if (withParsed && !isBlocktransKeyword(tokenText)) {
          if (!templateParser.isId()) {
            builder.error("ID expected");
            builder.advanceLexer();
            break;
          }
        }
        else builder.advanceLexer();

        // On a bad token, one token is skipped and the loop continues.
        if (!templateParser.isIdOrLiteral()) {
          builder.error("ID or literal expected");
          builder.advanceLexer();
          continue;
        }

        boolean isId = false;
        if (templateParser.isId()) isId = true;
        // Looking one token ahead for ASSIGN picks the name=value form: the name, then the '=',
        // then the value.
        if (templateParser.isId() && builder.lookAhead(1) == DjangoTemplateTokenTypes.ASSIGN) {
          templateParser.parseNamedExpr();
          templateParser.advance();
          templateParser.parseMemberLiteral();
        }
        else {
          templateParser.parseMemberLiteral();
          // Otherwise the form is value as name; the error message depends on whether an id could
          // have been followed by '='.
          if (templateParser.hasTokenType(DjangoTemplateTokenTypes.AS)) {
            builder.advanceLexer();
            templateParser.parseNamedExpr();
          }
          else {
            if (!isId) builder.error("'as' expected");
            else builder.error("'=' or 'as' expected");
          }

        }
      }
    }

    tagStartMarker.done(Jinja2TemplateElementTypes.BLOCKTRANS_TAG);
  }

  private boolean isBlocktransKeyword(final String tokenText) {
    return tokenText.equals("with") || tokenText.equals("and") || tokenText.equals("count");
  }
}
