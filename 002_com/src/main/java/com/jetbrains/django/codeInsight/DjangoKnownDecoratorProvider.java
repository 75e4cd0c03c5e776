/*
 * Maps Django's classonlymethod decorator to classmethod so that analysis treats the two alike;
 * any other name returns null.
 */
package com.jetbrains.django.codeInsight;

import com.jetbrains.python.psi.PyKnownDecoratorProvider;

public class DjangoKnownDecoratorProvider implements PyKnownDecoratorProvider {
  @Override
  public String toKnownDecorator(String decoratorName) {
    if ("classonlymethod".equals(decoratorName)) {
      return "classmethod";
    }
    return null;
  }
}
