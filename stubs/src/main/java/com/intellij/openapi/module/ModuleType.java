// Stand-in for the IDE host's ModuleType.
package com.intellij.openapi.module;

public abstract class ModuleType<T> {
  private final String myId;

  protected ModuleType(String id) {
    myId = id;
  }

  private static final ModuleType<?> PYTHON = new com.jetbrains.python.PythonModuleTypeBase<>() {
  };

  /** Every module of the stand-in is a Python module. */
  public static ModuleType<?> get(Module module) {
    return PYTHON;
  }

  public final String getId() {
    return myId;
  }
}
