// Stand-in for the IDE host's NotNullLazyValue: a value computed on first use.
package com.intellij.openapi.util;

import java.util.function.Supplier;

public abstract class NotNullLazyValue<T> {
  public abstract T getValue();

  public static <T> NotNullLazyValue<T> createValue(Supplier<? extends T> supplier) {
    return new NotNullLazyValue<>() {
      private T myValue;

      @Override
      public synchronized T getValue() {
        if (myValue == null) myValue = supplier.get();
        return myValue;
      }
    };
  }
}
