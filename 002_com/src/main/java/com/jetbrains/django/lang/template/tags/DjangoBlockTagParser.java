/*
 * Parses the body of a block tag after the tag keyword. It marks a possibly dotted name as
 * BLOCK_NAME, then consumes one optional suffix token, and always closes the outer marker as
 * BLOCK_TAG, even after an error.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTagParser;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

import org.jetbrains.annotations.Nullable;

public class DjangoBlockTagParser<T extends DjangoTemplateParsing> extends DjangoTagParser<T> {
  /**
   * A null suffix turns off the optional trailing token.
   */
  private final String myAcceptSuffix;

  public DjangoBlockTagParser(@Nullable String acceptSuffix) {
    myAcceptSuffix = acceptSuffix;
  }

  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, T templateParser) {
    // A missing name is reported but does not stop the tag from being closed.
    if (!parseName(builder)) {
      builder.error("Block identifier expected");
    }

    if (myAcceptSuffix != null && templateParser.hasTokenText(myAcceptSuffix)) builder.advanceLexer();

    tagStartMarker.done(DjangoTemplateElementTypes.BLOCK_TAG);
  }

  /**
   * Returns false, having consumed nothing, when the first token is not an ID. The tokens ID DOT
   * ID become a single BLOCK_NAME "a.b". If a DOT is followed by a non-ID, an error is reported
   * and the node still ends after the dot.
   */
  protected static boolean parseName(PsiBuilder builder) {
    final PsiBuilder.Marker blockName = builder.mark();
    if (builder.getTokenType() != DjangoTemplateTokenTypes.ID) {
      blockName.drop();
      return false;
    }

    builder.advanceLexer();
    while (builder.getTokenType() == DjangoTemplateTokenTypes.DOT) {
      builder.advanceLexer();
      if (builder.getTokenType() != DjangoTemplateTokenTypes.ID) {
        builder.error("Identifier expected after .");
        break;
      }
      builder.advanceLexer();
    }

    blockName.done(DjangoTemplateElementTypes.BLOCK_NAME);
    return true;
  }
}
