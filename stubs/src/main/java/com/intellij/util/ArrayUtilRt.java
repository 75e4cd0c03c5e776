// Stand-in for the IDE host's ArrayUtilRt: only what this plug-in calls.
package com.intellij.util;

public final class ArrayUtilRt {
  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  private ArrayUtilRt() {
  }

  public static String[] toStringArray(java.util.Collection<String> collection) {
    return collection == null ? EMPTY_STRING_ARRAY : collection.toArray(EMPTY_STRING_ARRAY);
  }
}
