// Stand-in for the host Python plug-in's PythonModuleTypeBase: the Python module type.
package com.jetbrains.python;

import com.intellij.openapi.module.ModuleType;

public abstract class PythonModuleTypeBase extends ModuleType {
}
