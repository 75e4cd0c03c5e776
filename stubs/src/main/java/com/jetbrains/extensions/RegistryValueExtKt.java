// Stand-in for the host Python plug-in's RegistryValueExtKt: only what this plug-in calls. A registry value as the
// list of its comma-separated items.
package com.jetbrains.extensions;

import com.intellij.openapi.util.registry.RegistryValue;
import java.util.ArrayList;
import java.util.List;

public final class RegistryValueExtKt {
  private RegistryValueExtKt() {
  }

  public static List<String> asList(RegistryValue value) {
    List<String> result = new ArrayList<>();
    for (String item : value.asString().split(",")) {
      if (!item.trim().isEmpty()) result.add(item.trim());
    }
    return result;
  }
}
