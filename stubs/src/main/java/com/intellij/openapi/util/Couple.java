// Stand-in for the IDE host's Couple: a pair of two values of one type.
package com.intellij.openapi.util;

public final class Couple<T> {
  public final T first;
  public final T second;

  private Couple(T first, T second) {
    this.first = first;
    this.second = second;
  }

  public static <T> Couple<T> of(T first, T second) {
    return new Couple<>(first, second);
  }

  @Override
  public String toString() {
    return "<" + first + "," + second + ">";
  }
}
