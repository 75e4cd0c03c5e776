// Stand-in for the host Python plug-in's PydevConsoleRunnerImpl: the run parameters of a Python console; the port a
// console script in server mode reports; the console a runner factory made, from its parameters, opened as printed
// lines (its title, interpreter, working directory, Django settings variable and setup statements; no process runs).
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
    System.out.println("Python console opened: " + myParameters.getConsoleType().getTitle());
    System.out.println("  interpreter: " + myParameters.getSdk().getHomePath());
    if (myParameters instanceof PydevConsoleRunnerFactory.ConstantConsoleParameters constant) {
      System.out.println("  working directory: " + constant.getWorkingDir());
      System.out.println("  DJANGO_SETTINGS_MODULE: " + myParameters.getEnvs().get("DJANGO_SETTINGS_MODULE"));
      System.out.print("  setup statements:\n" + String.join("\n", constant.getSetupFragment()).indent(4));
    }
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
