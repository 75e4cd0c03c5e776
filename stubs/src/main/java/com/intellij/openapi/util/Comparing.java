// Stand-in for the IDE host's Comparing: null-safe equality.
package com.intellij.openapi.util;

import java.util.Objects;

public final class Comparing {
  private Comparing() {
  }

  public static <T> boolean equal(T a, T b) {
    return Objects.equals(a, b);
  }
}
