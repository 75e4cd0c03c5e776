// Stand-in for the host Python plug-in's PythonConsoleScripts: only what this plug-in calls.
package com.jetbrains.python.run;

public final class PythonConsoleScripts {
  private PythonConsoleScripts() {
  }

  /** The text as a single-quoted Python string literal. */
  public static String toStringLiteral(String s) {
    return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
  }
}
