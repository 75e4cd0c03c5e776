// Stand-in for the host Python plug-in's PythonProcessHandler: a Python process.
package com.jetbrains.python.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;

public class PythonProcessHandler extends OSProcessHandler {
  public PythonProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }
}
