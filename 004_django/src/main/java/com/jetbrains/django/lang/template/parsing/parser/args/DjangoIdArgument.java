/*
 * Matches a tag argument that must be one identifier from a fixed set of allowed words. A match is
 * wrapped as a NAMED_EXPR node. Anything else fails and reports which words were expected.
 */
package com.jetbrains.django.lang.template.parsing.parser.args;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jetbrains.jinja2.Jinja2Bundle;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.intellij.lang.PsiBuilder;
import com.jetbrains.django.ui.DjangoBundle;

import java.util.Set;

public class DjangoIdArgument extends DjangoTagArgument {

  private final Set<String> myOptions;

  public DjangoIdArgument(String... options) {
    // The linked set keeps constructor order and removes duplicates, so the error message lists
    // each option once in declared order.
    myOptions = Sets.newLinkedHashSet(Lists.newArrayList(options));
  }

  @Override
  public boolean parse(PsiBuilder builder, DjangoTemplateParsing templateParser) {
    // Fails without taking a marker when the current token is not an identifier.
    if (builder.getTokenType() != DjangoTemplateTokenTypes.ID) {
      setError(Jinja2Bundle.message("django.parsing.error.identifier.expected"));
      return false;
    }

    PsiBuilder.Marker id = builder.mark();

    String tokenText = builder.getTokenText();
    if (!myOptions.contains(tokenText)) {
      templateParser.errorAdvance(DjangoBundle.message("django.parsing.error.expected.one.of", options(myOptions)));
      // The marker is dropped so an unmatched word never becomes a NAMED_EXPR node.
      id.drop();
      return false;
    } else {
      // The lexer advances before done so the node spans the identifier token.
      builder.advanceLexer();
      id.done(Jinja2TemplateElementTypes.NAMED_EXPR);
      return true;
    }
  }

  /**
   * Joins the options with ", " and no trailing separator, e.g. {"on", "off"} gives "on, off"; an
   * empty set gives "". The flag is set after the first item so that only later items get a
   * leading separator.
   */
  private static String options(Set<String> options) {
    final StringBuilder sb = new StringBuilder();
    boolean flag = false;

    for (String s : options) {
      if (flag) {
        sb.append(", ");
      }
      sb.append(s);
      flag = true;
    }

    return sb.toString();
  }
}
