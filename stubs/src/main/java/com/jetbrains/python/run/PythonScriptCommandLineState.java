// Stand-in for the host Python plug-in's PythonScriptCommandLineState: only its working-directory helper.
package com.jetbrains.python.run;

public final class PythonScriptCommandLineState {
  private PythonScriptCommandLineState() {
  }

  /** The working directory with path macros expanded (the stand-in has none). */
  public static String getExpandedWorkingDir(AbstractPythonRunConfiguration<?> configuration) {
    return configuration.getWorkingDirectory();
  }
}
