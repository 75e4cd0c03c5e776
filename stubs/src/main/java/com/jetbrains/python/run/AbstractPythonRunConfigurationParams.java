// Stand-in for the host Python plug-in's AbstractPythonRunConfigurationParams: the interpreter side of a Python run.
package com.jetbrains.python.run;

public interface AbstractPythonRunConfigurationParams {
  String getWorkingDirectory();

  void setWorkingDirectory(String workingDirectory);
}
