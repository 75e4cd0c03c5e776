// Stand-in for the IDE host's ContainerUtil: only what this plug-in calls.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ContainerUtil {
  public static <T> java.util.HashSet<T> newHashSet() {
    return new java.util.HashSet<>();
  }

  private ContainerUtil() {
  }

  public static <T> List<T> emptyList() {
    return Collections.emptyList();
  }

  public static <T> boolean exists(Iterable<? extends T> iterable, Predicate<? super T> condition) {
    for (T t : iterable) {
      if (condition.test(t)) return true;
    }
    return false;
  }

  public static <T, V> List<V> map(T[] array, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : array) result.add(mapping.apply(t));
    return result;
  }

}
