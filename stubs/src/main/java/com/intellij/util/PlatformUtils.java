// Stand-in for the IDE host's PlatformUtils: only what this plug-in calls. The stand-in host is a Python IDE.
package com.intellij.util;

public final class PlatformUtils {
  private PlatformUtils() {
  }

  /**
   * Always true here, whatever IDE runs; the host's checks the running platform.
   */
  public static boolean isPyCharm() {
    return true;
  }
}
