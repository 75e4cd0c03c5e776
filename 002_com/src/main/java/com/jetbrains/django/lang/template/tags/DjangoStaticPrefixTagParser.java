/*
 * Parses the body of a static-prefix tag with the shared as-expression routine, wrapping the tag
 * in a STATIC_PREFIX node only when that routine reports success and dropping the start marker
 * otherwise.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

public class DjangoStaticPrefixTagParser extends Jinja2TagParser<DjangoTemplateParsing> {

  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, DjangoTemplateParsing templateParser) {
    if (templateParser.parseAsExpression(false)) {
      tagStartMarker.done(Jinja2TemplateElementTypes.STATIC_PREFIX);
    }
    else {
      tagStartMarker.drop();
    }
  }
}
