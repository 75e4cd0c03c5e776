// Stand-in for the host Python plug-in's PyParameter.
package com.jetbrains.python.psi;

public interface PyParameter extends PyElement {
  boolean isSelf();

  String getName();

  default boolean hasDefaultValue() {
    // Always false here; the Python plug-in gives true where a default value is written.
    return false;
  }
}
