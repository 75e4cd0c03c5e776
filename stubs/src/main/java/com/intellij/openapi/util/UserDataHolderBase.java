// Stand-in for the IDE host's UserDataHolderBase: values by key.
package com.intellij.openapi.util;

import java.util.HashMap;
import java.util.Map;

public class UserDataHolderBase {
  private final Map<Key<?>, Object> myData = new HashMap<>();

  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return (T)myData.get(key);
  }

  public <T> void putUserData(Key<T> key, T value) {
    myData.put(key, value);
  }
}
