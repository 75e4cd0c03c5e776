// Stand-in for the IDE host's StoragePathMacros: the names of the settings files.
package com.intellij.openapi.components;

public final class StoragePathMacros {
  public static final String WORKSPACE_FILE = "$WORKSPACE_FILE$";

  private StoragePathMacros() {
  }
}
