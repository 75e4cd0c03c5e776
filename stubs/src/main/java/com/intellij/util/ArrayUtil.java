// Stand-in for the IDE host's ArrayUtil.
package com.intellij.util;

public final class ArrayUtil {
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

  private ArrayUtil() {
  }

  @SafeVarargs
  public static <T> boolean contains(T o, T... objects) {
    for (T object : objects) {
      if (o == null ? object == null : o.equals(object)) return true;
    }
    return false;
  }
}
