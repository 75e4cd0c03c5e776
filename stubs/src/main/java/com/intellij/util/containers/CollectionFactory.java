// Stand-in for the IDE host's CollectionFactory: only what this plug-in calls (the soft map is a plain one here).
package com.intellij.util.containers;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class CollectionFactory {
  private CollectionFactory() {
  }

  public static <K, V> ConcurrentMap<K, V> createConcurrentSoftMap() {
    return new ConcurrentHashMap<>();
  }
}
