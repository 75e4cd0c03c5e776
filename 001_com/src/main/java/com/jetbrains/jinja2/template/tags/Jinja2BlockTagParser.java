/*
 * Parses the body of a block tag: a name that may be dotted, then an optional suffix token, and
 * finally closes the tag marker as BLOCK_TAG. The tag is closed even when the name is missing, so
 * later stages see a block tag without a BLOCK_NAME child.
 */
package com.jetbrains.jinja2.template.tags;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.Jinja2Bundle;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;

import org.jetbrains.annotations.Nullable;

public class Jinja2BlockTagParser<T extends DjangoTemplateParsing> extends Jinja2TagParser<T> {
  private final String myAcceptSuffix;

  public Jinja2BlockTagParser(@Nullable String acceptSuffix) {
    myAcceptSuffix = acceptSuffix;
  }

  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, T templateParser) {
    if (!parseName(builder)) {
      builder.error(Jinja2Bundle.message("django.parse.error.block.identifier.expected"));
    }
    // Only one token is consumed, and only when a suffix was configured and
    // templateParser.hasTokenText accepts it.
    if (myAcceptSuffix != null && templateParser.hasTokenText(myAcceptSuffix)) {
      builder.advanceLexer();
    }
    tagStartMarker.done(Jinja2TemplateElementTypes.BLOCK_TAG);
  }

  protected static boolean parseName(PsiBuilder builder) {
    final PsiBuilder.Marker blockName = builder.mark();
    if (builder.getTokenType() != DjangoTemplateTokenTypes.ID) {
      // Dropping the marker consumes nothing, so the caller reports its error at the same token.
      blockName.drop();
      return false;
    }

    builder.advanceLexer();

    //if used dot in block name -- parse next ids
    while (builder.getTokenType() == DjangoTemplateTokenTypes.DOT) {
      builder.advanceLexer();
      // For a.b.c the loop consumes .b and .c; for a. it reports the error and stops, and the name
      // still covers the trailing dot.
      if (builder.getTokenType() != DjangoTemplateTokenTypes.ID) {
        builder.error(Jinja2Bundle.message("django.parse.error.identifier.expected.after"));
        break;
      }
      builder.advanceLexer();
    }

    blockName.done(Jinja2TemplateElementTypes.BLOCK_NAME);
    return true;
  }
}
