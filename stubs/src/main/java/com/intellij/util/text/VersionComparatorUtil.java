// Stand-in for the IDE host's VersionComparatorUtil: only what this plug-in calls.
package com.intellij.util.text;

import java.util.Comparator;

public final class VersionComparatorUtil {
  /** Dotted versions compared part by part, numerically where both parts are numbers. */
  public static final Comparator<String> COMPARATOR = VersionComparatorUtil::compare;

  private VersionComparatorUtil() {
  }

  public static int compare(String v1, String v2) {
    String[] a = v1.split("[.\\-_]");
    String[] b = v2.split("[.\\-_]");
    for (int i = 0; i < Math.min(a.length, b.length); i++) {
      int c = a[i].matches("\\d+") && b[i].matches("\\d+") ? Long.compare(Long.parseLong(a[i]), Long.parseLong(b[i]))
                                                           : a[i].compareTo(b[i]);
      if (c != 0) return c;
    }
    return Integer.compare(a.length, b.length);
  }
}
