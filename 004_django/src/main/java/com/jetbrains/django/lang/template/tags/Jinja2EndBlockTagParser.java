/*
 * Parses an end-block tag by reading its name through the inherited parseName and closing the tag
 * marker as an END_BLOCK_TAG node; the suffix given to the constructor is only handed to the base
 * parser.
 */
package com.jetbrains.django.lang.template.tags;

import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.jetbrains.jinja2.template.tags.Jinja2BlockTagParser;
import com.intellij.lang.PsiBuilder;

import org.jetbrains.annotations.Nullable;

public class Jinja2EndBlockTagParser<T extends DjangoTemplateParsing> extends Jinja2BlockTagParser<T> {
  public Jinja2EndBlockTagParser(@Nullable final String acceptSuffix) {
    super(acceptSuffix);
  }

  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, T templateParser) {
    parseName(builder);
    tagStartMarker.done(Jinja2TemplateElementTypes.END_BLOCK_TAG);
  }
}
