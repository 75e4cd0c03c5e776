/*
 * Base type for one argument of a tag. parse returns whether the argument matched, and a failed
 * parse may leave a message that callers read through getError.
 */
package com.jetbrains.django.lang.template.parsing.parser.args;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class DjangoTagArgument implements DjangoTemplateTokenTypes {

  /**
   * Stays null until setError is called.
   */
  @Nls private String myError;

  public abstract boolean parse(PsiBuilder builder, DjangoTemplateParsing templateParser);

  @Nls
  public String getError() {
    return myError;
  }

  public void setError(@NotNull @Nls String error) {
    myError = error;
  }
}
