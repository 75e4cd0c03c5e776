// Stand-in for the IDE host's UserDataHolderBase: a UserDataHolder over a map.
package com.intellij.openapi.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.HashMap;

public class UserDataHolderBase implements UserDataHolder {
  private final Map<Key<?>, Object> myData = new ConcurrentHashMap<>();

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getUserData(Key<T> key) {
    return (T)myData.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) myData.remove(key); else myData.put(key, value);
  }

  private final Map<Key<?>, Object> myCopyableData = new ConcurrentHashMap<>();

  @SuppressWarnings("unchecked")
  public <T> T getCopyableUserData(Key<T> key) {
    return (T)myCopyableData.get(key);
  }

  public <T> void putCopyableUserData(Key<T> key, T value) {
    if (value == null) myCopyableData.remove(key); else myCopyableData.put(key, value);
  }
}
