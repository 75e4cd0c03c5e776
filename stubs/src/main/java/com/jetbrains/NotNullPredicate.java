// Stand-in for the IDE host's NotNullPredicate: a Guava predicate true for non-null values.
package com.jetbrains;

import com.google.common.base.Predicate;

public class NotNullPredicate<T> implements Predicate<T> {
  @Override
  public boolean apply(T input) {
    return input != null;
  }
}
