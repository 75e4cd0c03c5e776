/*
 * Repeats one inner argument parser between a minimum and a maximum number of times, and fails
 * with the inner parser's error when too few repetitions succeed.
 */
package com.jetbrains.django.lang.template.parsing.parser.args;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;

public class DjangoCardinalityArgument extends DjangoTagArgument {
  private final int myMin;
  private final int myMax;
  private final DjangoTagArgument myArgument;


  public DjangoCardinalityArgument(DjangoTagArgument argument, int min, int max) {
    myMin = min;
    // A max of -1 means no upper bound.
    myMax = max == -1 ? Integer.MAX_VALUE : max;
    myArgument = argument;
  }

  @Override
  public boolean parse(PsiBuilder builder, DjangoTemplateParsing templateParser) {
    int i;
    for (i = 0; i < myMax; i++) {
      boolean res = myArgument.parse(builder, templateParser);
      if (!res) {
        break;
      }
    }
    // i counts successful repetitions. For example, with min 1, max -1 and an inner parse that
    // fails at once, i stays 0 and an error is reported.
    if (i < myMin) {
      builder.error(myArgument.getError());
      return false;
    }
    return true;
  }
}
