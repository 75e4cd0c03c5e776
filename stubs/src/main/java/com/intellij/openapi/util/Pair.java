// Stand-in for the IDE host's Pair: two values.
package com.intellij.openapi.util;

import java.util.Objects;

public class Pair<A, B> {
  public final A first;
  public final B second;

  public Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  public static <A, B> Pair<A, B> create(A first, B second) {
    return new Pair<>(first, second);
  }

  public A getFirst() { return first; }
  public B getSecond() { return second; }

  @Override
  public boolean equals(Object o) {
    return o instanceof Pair<?, ?> p && Objects.equals(first, p.first) && Objects.equals(second, p.second);
  }

  @Override
  public int hashCode() {
    return Objects.hash(first, second);
  }

  @Override
  public String toString() {
    return "<" + first + "," + second + ">";
  }
}
