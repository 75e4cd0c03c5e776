// Stand-in for the host Python plug-in's PythonModuleTypeBase.
package com.jetbrains.python;

import com.intellij.openapi.module.ModuleType;

public abstract class PythonModuleTypeBase<T> extends ModuleType<T> {
  protected PythonModuleTypeBase() {
    super("PYTHON_MODULE");
  }
}
