// Stand-in for the host Python plug-in's PydevConsoleRunnerImpl: the run parameters of a Python console; the port a
// console script in server mode reports; the console a runner factory made, from its parameters.
package com.jetbrains.python.console;

import com.intellij.execution.ExecutionException;
import com.jetbrains.python.run.PythonRunParams;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PydevConsoleRunnerImpl implements PydevConsoleRunner {
  private final PydevConsoleRunnerFactory.ConsoleParameters myParameters;

  public PydevConsoleRunnerImpl(PydevConsoleRunnerFactory.ConsoleParameters parameters) {
    myParameters = parameters;
  }

  public PydevConsoleRunnerFactory.ConsoleParameters getConsoleParameters() {
    return myParameters;
  }

  @Override
  public void open() {
  }

  public static class PythonConsoleRunParams implements PythonRunParams {
  }

  /** The first line the process prints, read as a port number. */
  public static int getRemotePortFromProcess(Process process) throws ExecutionException {
    try {
      String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
      return Integer.parseInt(line.trim());
    }
    catch (IOException | RuntimeException e) {
      throw new ExecutionException("The console did not report its port", e);
    }
  }
}
