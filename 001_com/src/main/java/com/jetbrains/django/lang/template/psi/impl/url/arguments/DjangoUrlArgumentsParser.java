package com.jetbrains.django.lang.template.psi.impl.url.arguments;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;

/**
 * Parses one argument of {% url %}: "name=value" (a keyword argument) or "value" (a positional one).
 */
public final class DjangoUrlArgumentsParser {
  private DjangoUrlArgumentsParser() {
  }

  /**
   * @return false when no argument value could be parsed (the argument list ends there)
   */
  public static boolean parseUrlArgument(PsiBuilder builder, DjangoTemplateParsing parsing) {
    PsiBuilder.Marker argument = builder.mark();
    // An identifier followed by ASSIGN starts a keyword argument. For example, in "pk=obj.id" the
    // name is "pk".
    if (builder.getTokenType() == DjangoTemplateTokenTypes.ID && builder.lookAhead(1) == DjangoTemplateTokenTypes.ASSIGN) {
      parsing.createTokenElement(DjangoTemplateElementTypes.URL_TAG_ARGUMENT_NAME);
      builder.advanceLexer();
    }
    PsiBuilder.Marker value = builder.mark();
    if (!parsing.parseMemberLiteral()) {
      // With no value, only the value marker is dropped. The argument is still closed, so a bare
      // "pk=" keeps its node.
      value.drop();
      argument.done(DjangoTemplateElementTypes.URL_TAG_ARGUMENT);
      return false;
    }
    // The value node spans exactly what parseMemberLiteral consumed.
    value.done(DjangoTemplateElementTypes.URL_TAG_ARGUMENT_VALUE);
    argument.done(DjangoTemplateElementTypes.URL_TAG_ARGUMENT);
    return true;
  }
}
