/*
 * Parses an extends tag, which expects one member expression or literal. A missing argument is
 * reported as an error, and the marker is still closed as an INCLUDE_EXTENDS_TAG node.
 */
package com.jetbrains.django.lang.template.tags;

import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.intellij.lang.PsiBuilder;
import com.jetbrains.django.ui.DjangoBundle;

public class Jinja2ExtendsTagParser<T extends DjangoTemplateParsing> extends Jinja2TagParser<T> {
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, T templateParser) {
    if (!templateParser.parseMemberLiteral()) {
      builder.error(DjangoBundle.message("django.parse.error.id.or.literal.expected"));
    }

    tagStartMarker.done(Jinja2TemplateElementTypes.INCLUDE_EXTENDS_TAG);
  }
}
