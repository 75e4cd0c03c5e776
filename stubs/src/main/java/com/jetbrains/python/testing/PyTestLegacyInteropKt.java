// Stand-in for the host Python plug-in's PyTestLegacyInterop: whether the new test runners are used.
package com.jetbrains.python.testing;

public final class PyTestLegacyInteropKt {
  private PyTestLegacyInteropKt() {
  }

  public static boolean isNewTestsModeEnabled() {
    return true;
  }
}
