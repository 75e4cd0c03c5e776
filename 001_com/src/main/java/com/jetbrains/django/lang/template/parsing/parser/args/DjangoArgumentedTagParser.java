/*
 * Parses a tag body by running a fixed list of argument parsers in constructor order. The tag
 * becomes a TAG node only when every argument succeeds.
 */
package com.jetbrains.django.lang.template.parsing.parser.args;

import com.google.common.collect.Lists;
import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;

import java.util.List;

/**
 * with arguments tag
 */
public class DjangoArgumentedTagParser<T extends DjangoTemplateParsing> extends Jinja2TagParser<T> {
  private final List<DjangoTagArgument> arguments;

  public DjangoArgumentedTagParser(DjangoTagArgument... arguments) {
    this.arguments = Lists.newArrayList(arguments);
  }

  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, T templateParser) {
    for (DjangoTagArgument arg : arguments) {
      if (!arg.parse(builder, templateParser)) {
        // On the first failing argument the start marker is dropped, so no TAG node is built and
        // later arguments are not tried. Tokens already consumed are not rolled back.
        tagStartMarker.drop();
        return;
      }
    }
    tagStartMarker.done(Jinja2TemplateElementTypes.TAG);
  }
}
