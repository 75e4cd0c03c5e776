// Stand-in for the IDE host's PluginId: a plug-in's id.
package com.intellij.openapi.extensions;

public final class PluginId {
  private final String myIdString;

  private PluginId(String idString) {
    myIdString = idString;
  }

  public static PluginId getId(String idString) {
    // A new instance on every call, where the IDE hands back the same instance for the same id.
    return new PluginId(idString);
  }

  public String getIdString() {
    return myIdString;
  }
}
