// Stand-in for the IDE host's ModuleType: the kind of a module; every module of the stand-in is a Python module.
package com.intellij.openapi.module;

import com.jetbrains.python.PythonModuleTypeBase;

public abstract class ModuleType<T> {
  private static final ModuleType<?> PYTHON = new PythonModuleTypeBase<Object>() {
  };

  private final String myId;

  protected ModuleType(String id) {
    myId = id;
  }

  public static ModuleType get(Module module) {
    return PYTHON;
  }

  public final String getId() {
    return myId;
  }
}
