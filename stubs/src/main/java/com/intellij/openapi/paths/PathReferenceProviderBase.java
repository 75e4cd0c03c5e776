// Stand-in for the IDE host's PathReferenceProviderBase: only what this plug-in calls.
package com.intellij.openapi.paths;

public abstract class PathReferenceProviderBase {
  /** Where the path of a URL that starts at the offset ends (before its query or fragment), else -1. */
  public static int getLastPosOfURL(int offset, String url) {
    for (int i = offset; i < url.length(); i++) {
      if (url.charAt(i) == '?' || url.charAt(i) == '#') return i;
    }
    return -1;
  }
}
