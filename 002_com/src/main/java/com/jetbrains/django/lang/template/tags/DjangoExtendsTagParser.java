/*
 * Parses an extends tag as a single member literal, such as a quoted template path. The tag is
 * closed as INCLUDE_EXTENDS_TAG, the element type it shares with include tags.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTagParser;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

public class DjangoExtendsTagParser<T extends DjangoTemplateParsing> extends DjangoTagParser<T> {
  @Override
  public void parse(final PsiBuilder builder, final PsiBuilder.Marker tagStartMarker, final T templateParser) {
    // A missing argument is reported, but the tag is still closed.
    if (!templateParser.parseMemberLiteral()) {
      builder.error("ID or literal expected");
    }
    tagStartMarker.done(DjangoTemplateElementTypes.INCLUDE_EXTENDS_TAG);
  }
}
