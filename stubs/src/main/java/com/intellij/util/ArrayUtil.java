// Stand-in for the IDE host's ArrayUtil.
package com.intellij.util;

public final class ArrayUtil {
  public static <T> T getFirstElement(T[] array) {
    return array == null || array.length == 0 ? null : array[0];
  }

  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  public static Object[] toObjectArray(java.util.Collection<?> collection) {
    return collection.toArray();
  }

  public static String[] toStringArray(java.util.Collection<String> collection) {
    return collection.toArray(EMPTY_STRING_ARRAY);
  }

  public static <T> T[] reverseArray(T[] array) {
    T[] result = array.clone();
    for (int i = 0; i < array.length; i++) result[i] = array[array.length - 1 - i];
    return result;
  }

  public static <T> T[] mergeArrays(T[] a, T[] b) {
    T[] result = java.util.Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, result, a.length, b.length);
    return result;
  }

  public static String[] mergeArrays(String[] a, String... b) {
    String[] result = java.util.Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, result, a.length, b.length);
    return result;
  }

  private ArrayUtil() {
  }

  @SafeVarargs
  public static <T> boolean contains(T o, T... objects) {
    for (T object : objects) {
      if (o == null ? object == null : o.equals(object)) return true;
    }
    return false;
  }

  /** The index of the element in the array (by equals), -1 if absent. */
  public static <T> int find(T[] src, T obj) {
    for (int i = 0; i < src.length; i++) {
      if (java.util.Objects.equals(src[i], obj)) return i;
    }
    return -1;
  }
}
