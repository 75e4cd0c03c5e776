// Stand-in for the IDE host's FileUtilRt: only what this plug-in calls.
package com.intellij.openapi.util.io;

public class FileUtilRt {
  public static final int LARGE_FOR_CONTENT_LOADING = 20 * 1024 * 1024;

  public static boolean isTooLarge(long len) {
    return len > LARGE_FOR_CONTENT_LOADING;
  }

  public static String getNameWithoutExtension(String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }
}
