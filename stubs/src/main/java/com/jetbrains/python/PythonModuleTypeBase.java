// Stand-in for the host Python plug-in's PythonModuleTypeBase.
package com.jetbrains.python;

import com.intellij.openapi.module.ModuleType;

public abstract class PythonModuleTypeBase<T> extends ModuleType<T> {
  protected PythonModuleTypeBase() {
    super("PYTHON_MODULE");
  }

  /** The Python module type (the type of the stand-in's one module). */
  public static PythonModuleTypeBase<?> getInstance() {
    return ourInstance;
  }

  private static final PythonModuleTypeBase<?> ourInstance = new PythonModuleTypeBase<Object>() {
  };
}
