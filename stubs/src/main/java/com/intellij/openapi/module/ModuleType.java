// Stand-in for the IDE host's ModuleType.
package com.intellij.openapi.module;

public abstract class ModuleType<T> {
  private final String myId;

  protected ModuleType(String id) {
    myId = id;
  }

  public final String getId() {
    return myId;
  }
}
