// Stand-in for the IDE host's Comparing: null-safe equality.
package com.intellij.openapi.util;

import java.util.Objects;

public final class Comparing {
  private Comparing() {
  }

  public static <T> boolean equal(T a, T b) {
    return Objects.equals(a, b);
  }

  /** Whether the two collections hold the same elements, in any order. */
  public static <T> boolean haveEqualElements(java.util.Collection<? extends T> a, java.util.Collection<? extends T> b) {
    return a.size() == b.size() && new java.util.HashSet<T>(a).equals(new java.util.HashSet<T>(b));
  }
}
