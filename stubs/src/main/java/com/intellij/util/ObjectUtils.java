// Stand-in for the IDE host's ObjectUtils.
package com.intellij.util;

public class ObjectUtils {
  public static <T> T assertNotNull(T value) {
    // With assertions off, this stub lets null through, unlike the host's version, which always
    // throws on null.
    assert value != null;
    return value;
  }

  public static <T> T tryCast(Object obj, Class<T> clazz) {
    return clazz.isInstance(obj) ? clazz.cast(obj) : null;
  }

  public static <T> T notNull(T value, T defaultValue) {
    return value == null ? defaultValue : value;
  }

  public static <T> T chooseNotNull(T value, T defaultValue) {
    return value != null ? value : defaultValue;
  }
}
