// Stand-in for the IDE host's PasswordUtil: only what this plug-in calls.
package com.intellij.openapi.util;

public final class PasswordUtil {
  private PasswordUtil() {
  }

  public static String encodePassword(String password) {
    return password;
  }

  public static String decodePassword(String password) {
    return password;
  }
}
