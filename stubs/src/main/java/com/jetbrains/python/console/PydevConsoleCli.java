// Stand-in for the host Python plug-in's PydevConsoleCli: the console script's command line in server mode.
package com.jetbrains.python.console;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;

public final class PydevConsoleCli {
  private PydevConsoleCli() {
  }

  /** The console script listens on port: "--mode=server --port=PORT" after the script. */
  public static void setupPythonConsoleScriptInServerMode(GeneralCommandLine commandLine, PyRemoteSdkAdditionalDataBase data, int port) {
    commandLine.getParametersList().add("--mode=server");
    commandLine.getParametersList().add("--port=" + port);
  }

  /**
   * Returns at once in this stub; the plug-in's waits for the server to start.
   */
  public static void waitForPythonConsoleServerToBeStarted(Process process) {
  }
}
