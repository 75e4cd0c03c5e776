// Stand-in for the IDE host's SystemInfo.
package com.intellij.openapi.util;

public class SystemInfo {
  private static final String OS = System.getProperty("os.name", "").toLowerCase();
  public static final boolean isWindows = System.getProperty("os.name", "").startsWith("Windows");
  public static final boolean isMac = System.getProperty("os.name", "").startsWith("Mac");
  public static final boolean isWin10OrNewer = isWindows && !System.getProperty("os.version", "").matches("[1-9]\\..*|6\\..*");
  public static final boolean isUnix = !isWindows;
  public static final boolean isLinux = OS.startsWith("linux");
  public static final boolean isFileSystemCaseSensitive = !isWindows && !isMac;
}
