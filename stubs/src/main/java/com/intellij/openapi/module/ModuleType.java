// Stand-in for the IDE host's ModuleType: the kind of a module; every module of the stand-in is a Python module.
package com.intellij.openapi.module;

import com.jetbrains.python.PythonModuleTypeBase;

public abstract class ModuleType {
  private static final ModuleType PYTHON = new PythonModuleTypeBase() {
  };

  public static ModuleType get(Module module) {
    return PYTHON;
  }
}
