// Stand-in for the IDE host's RegistryValue: only what this plug-in calls. A registry key, read from the system
// property of its name ("" when unset).
package com.intellij.openapi.util.registry;

public final class RegistryValue {
  private final String myKey;

  RegistryValue(String key) {
    myKey = key;
  }

  public String asString() {
    return System.getProperty(myKey, "");
  }
}
