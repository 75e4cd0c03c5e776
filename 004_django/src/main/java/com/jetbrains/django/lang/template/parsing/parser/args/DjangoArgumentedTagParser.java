/*
 * Parses a template tag whose body is a fixed sequence of arguments, tried in the order given to
 * the constructor. The tag node is finished only if every argument succeeds.
 */
package com.jetbrains.django.lang.template.parsing.parser.args;

import com.google.common.collect.Lists;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.intellij.lang.PsiBuilder;

import java.util.List;

public class DjangoArgumentedTagParser<T extends DjangoTemplateParsing> extends Jinja2TagParser<T> {
  private final List<DjangoTagArgument> arguments;

  public DjangoArgumentedTagParser(DjangoTagArgument... arguments) {
    this.arguments = Lists.newArrayList(arguments);
  }

  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, T templateParser) {
    // On the first failing argument the rest are skipped and the tag marker is dropped, so no TAG
    // node is built; tokens that earlier arguments consumed stay consumed.
    for (DjangoTagArgument arg : arguments) {
      if (!arg.parse(builder, templateParser)) {
        tagStartMarker.drop();
        return;
      }
    }

    tagStartMarker.done(Jinja2TemplateElementTypes.TAG);
  }
}
