/*
 * Parses an end-block tag as an optional block name and closes it as END_BLOCK_TAG.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

import org.jetbrains.annotations.Nullable;

public class DjangoEndBlockTagParser<T extends DjangoTemplateParsing> extends DjangoBlockTagParser<T>{

  public DjangoEndBlockTagParser(@Nullable final String acceptSuffix) {
    super(acceptSuffix);
  }

  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, T templateParser) {
    // The result is ignored because the name is optional here. The suffix given to the constructor
    // is not used by this parse.
    parseName(builder);
    tagStartMarker.done(DjangoTemplateElementTypes.END_BLOCK_TAG);
  }
}
