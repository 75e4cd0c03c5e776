/*
 * Accepts one identifier token whose text is among a fixed set of options and wraps it in a
 * NAMED_EXPR node. Any other token makes the parse fail.
 */
package com.jetbrains.django.lang.template.parsing.parser.args;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.lang.PsiBuilder;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.jinja2.Jinja2Bundle;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;

import java.util.Set;

public class DjangoIdArgument extends DjangoTagArgument {
  private final Set<String> myOptions;

  public DjangoIdArgument(String... options) {
    // A LinkedHashSet keeps the constructor order, so the error message lists options as given;
    // duplicate options collapse to one.
    myOptions = Sets.newLinkedHashSet(Lists.newArrayList(options));
  }

  @Override
  public boolean parse(PsiBuilder builder, DjangoTemplateParsing templateParser) {
    // A non-identifier token only records the error for a caller to report, and nothing is
    // consumed.
    if(builder.getTokenType() != ID) {
      setError(Jinja2Bundle.message("django.parsing.error.identifier.expected"));
      return false;
    }
    final PsiBuilder.Marker id = builder.mark();
    if(!myOptions.contains(builder.getTokenText())) {
      // An identifier outside the options is reported at once through errorAdvance, and the unused
      // marker is dropped.
      templateParser.errorAdvance(DjangoBundle.message("django.parsing.error.expected.one.of", options(myOptions)));
      id.drop();
      return false;
    }
    builder.advanceLexer();
    id.done(Jinja2TemplateElementTypes.NAMED_EXPR);
    return true;
  }

  /**
   * Joins the options with a comma and a space, so {a, b} gives "a, b"; an empty set gives an
   * empty string.
   */
  private static String options(Set<String> options) {
    final StringBuilder sb = new StringBuilder();
    boolean flag = false;
    for (String s : options) {
      if(flag) sb.append(", ");
      sb.append(s);
      flag = true;
    }
    return sb.toString();
  }
}
