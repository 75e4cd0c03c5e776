// Stand-in for the IDE host's ContainerUtil: only what this plug-in calls.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ContainerUtil {
  /** Builds a map that cannot be changed afterwards. */
  public static final class ImmutableMapBuilder<K, V> {
    private final java.util.Map<K, V> myMap = new java.util.LinkedHashMap<>();

    public ImmutableMapBuilder<K, V> put(K key, V value) {
      myMap.put(key, value);
      return this;
    }

    public java.util.Map<K, V> build() {
      return Collections.unmodifiableMap(myMap);
    }
  }

  public static <T> List<T> filter(java.util.Collection<? extends T> collection, com.intellij.openapi.util.Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : collection) if (condition.value(t)) result.add(t);
    return result;
  }

  @SafeVarargs
  public static <T> List<T> append(List<? extends T> list, T... values) {
    List<T> result = new ArrayList<>(list);
    Collections.addAll(result, values);
    return result;
  }

  public static <K, V> java.util.Map<K, V> newTroveMap() {
    return new java.util.HashMap<>();
  }

  public static <T> java.util.HashSet<T> newHashSet() {
    return new java.util.HashSet<>();
  }

  private ContainerUtil() {
  }

  @SafeVarargs
  public static <T> List<T> immutableList(T... elements) {
    // List.of throws NullPointerException on a null element, unlike the host's immutableList,
    // which accepts nulls.
    return List.of(elements);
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

  public static <T> T find(Iterable<? extends T> iterable, com.intellij.openapi.util.Condition<? super T> condition) {
    for (T t : iterable) {
      if (condition.value(t)) return t;
    }
    return null;
  }

  public static <T> T getFirstItem(java.util.Collection<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.iterator().next();
  }

  public static <T> T getFirstItem(List<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.get(0);
  }

  public static <T> void removeDuplicates(java.util.Collection<T> collection) {
    java.util.LinkedHashSet<T> unique = new java.util.LinkedHashSet<>(collection);
    collection.clear();
    collection.addAll(unique);
  }

  public static <T> List<T> filterIsInstance(java.util.Collection<?> collection, Class<? extends T> aClass) {
    List<T> result = new ArrayList<>();
    for (Object o : collection) {
      if (aClass.isInstance(o)) result.add(aClass.cast(o));
    }
    return result;
  }

  public static <K, V> java.util.concurrent.ConcurrentMap<K, V> createConcurrentSoftMap() {
    // In this stub, values are held strongly and never cleared by the garbage collector, unlike
    // the host's soft map. ConcurrentHashMap also throws on a null key or value.
    return new java.util.concurrent.ConcurrentHashMap<>();
  }

  public static <T, V> List<V> map(java.util.Collection<? extends T> collection, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : collection) result.add(mapping.apply(t));
    return result;
  }

  public static <T, V> List<V> map2List(java.util.Collection<? extends T> collection, com.intellij.util.Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : collection) result.add(mapping.fun(t));
    return result;
  }

  public static <T> java.util.ArrayList<T> newArrayList() {
    return new java.util.ArrayList<>();
  }

  public static <K, V> java.util.HashMap<K, V> newHashMap() {
    return new java.util.HashMap<>();
  }

  public static <K, V> java.util.HashMap<K, V> newHashMap(java.util.Map<? extends K, ? extends V> map) {
    return new java.util.HashMap<>(map);
  }

  public static <T, V> V[] map2Array(java.util.Collection<? extends T> collection, V[] to, Function<? super T, ? extends V> mapping) {
    return collection.stream().map(mapping).collect(java.util.stream.Collectors.toList()).toArray(to);
  }
}
