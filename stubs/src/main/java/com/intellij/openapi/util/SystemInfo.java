// Stand-in for the IDE host's SystemInfo: facts about the operating system.
package com.intellij.openapi.util;

public class SystemInfo {
  public static final boolean isWindows = System.getProperty("os.name", "").startsWith("Windows");
  public static final boolean isMac = System.getProperty("os.name", "").startsWith("Mac");
  public static final boolean isFileSystemCaseSensitive = !isWindows && !isMac;
}
