// Stand-in for the IDE host's EnvironmentUtil: the IDE's environment.
package com.intellij.util;

import java.util.Map;

public final class EnvironmentUtil {
  private EnvironmentUtil() {
  }

  public static Map<String, String> getEnvironmentMap() {
    return System.getenv();
  }
}
