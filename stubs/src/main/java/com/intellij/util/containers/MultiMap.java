// Stand-in for the IDE host's MultiMap: a map from keys to collections of values.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MultiMap<K, V> {
  private final Map<K, Collection<V>> myMap = new LinkedHashMap<>();

  public void clear() {
    myMap.clear();
  }

  public static <K, V> MultiMap<K, V> create() {
    return new MultiMap<>();
  }

  public Collection<V> remove(K key) {
    return myMap.remove(key);
  }

  public void putValue(K key, V value) {
    myMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
  }

  public void putValues(K key, Collection<? extends V> values) {
    myMap.computeIfAbsent(key, k -> new ArrayList<>()).addAll(values);
  }

  public void putAllValues(MultiMap<? extends K, ? extends V> other) {
    for (Map.Entry<? extends K, ? extends Collection<? extends V>> e : other.entrySet()) putValues(e.getKey(), e.getValue());
  }

  public Collection<V> get(K key) {
    Collection<V> values = myMap.get(key);
    return values == null ? Collections.emptyList() : values;
  }

  public boolean containsKey(K key) {
    return myMap.containsKey(key);
  }

  public Set<K> keySet() {
    return myMap.keySet();
  }

  public Collection<V> values() {
    ArrayList<V> result = new ArrayList<>();
    for (Collection<V> values : myMap.values()) result.addAll(values);
    return result;
  }

  public Set<Map.Entry<K, Collection<V>>> entrySet() {
    return myMap.entrySet();
  }

  public boolean isEmpty() {
    // In this stub, a key mapped to an empty collection (for example after putValues with an empty
    // list) still makes this false, while the host's MultiMap also checks whether every collection
    // is empty.
    return myMap.isEmpty();
  }

  public int size() {
    return myMap.size();
  }
}
