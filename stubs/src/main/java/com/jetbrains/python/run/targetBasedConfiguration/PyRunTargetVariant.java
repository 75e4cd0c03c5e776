// Stand-in for the host Python plug-in's PyRunTargetVariant: what a run target names (a module, a path, anything).
package com.jetbrains.python.run.targetBasedConfiguration;

public enum PyRunTargetVariant {
  PATH("Script path"), PYTHON("Module name"), CUSTOM("Custom");

  private final String myCustomName;

  PyRunTargetVariant(String customName) {
    myCustomName = customName;
  }

  public String getCustomName() {
    return myCustomName;
  }
}
