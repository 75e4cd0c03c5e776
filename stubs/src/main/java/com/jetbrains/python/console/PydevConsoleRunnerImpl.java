// Stand-in for the host Python plug-in's PydevConsoleRunnerImpl: only the run parameters of a Python console.
package com.jetbrains.python.console;

import com.jetbrains.python.run.PythonRunParams;

public class PydevConsoleRunnerImpl {
  public static class PythonConsoleRunParams implements PythonRunParams {
  }
}
