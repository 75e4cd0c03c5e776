// Stand-in for the host Python plug-in's PythonHelpersLocator: where the Python helper scripts lie (the folder named
// by the system property "python.helpers.path", else "helpers" in the working directory).
package com.jetbrains.python;

import java.io.File;

public final class PythonHelpersLocator {
  private PythonHelpersLocator() {
  }

  public static File getHelpersRoot() {
    return new File(System.getProperty("python.helpers.path", "helpers")).getAbsoluteFile();
  }

  public static String getHelperPath(String name) {
    return new File(getHelpersRoot(), name).getPath();
  }
}
