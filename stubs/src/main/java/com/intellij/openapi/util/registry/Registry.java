// Stand-in for the IDE host's Registry: boolean keys, read from system properties (false when unset).
package com.intellij.openapi.util.registry;

public final class Registry {
  private Registry() {
  }

  public static boolean is(String key) {
    return Boolean.getBoolean(key);
  }

  public static boolean is(String key, boolean defaultValue) {
    String value = System.getProperty(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public static int intValue(String key, int defaultValue) {
    return Integer.getInteger(key, defaultValue);
  }

  public static RegistryValue get(String key) {
    return new RegistryValue(key);
  }
}
