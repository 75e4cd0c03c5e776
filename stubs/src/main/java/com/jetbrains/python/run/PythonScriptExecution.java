// Stand-in for the host Python plug-in's PythonScriptExecution: a Python script run on a target, with its arguments.
package com.jetbrains.python.run;

import com.intellij.execution.target.TargetEnvironment;

import java.util.function.Function;

public class PythonScriptExecution extends PythonExecution {
  private Function<TargetEnvironment, String> myPythonScriptPath;

  public void setPythonScriptPath(Function<TargetEnvironment, String> pythonScriptPath) {
    myPythonScriptPath = pythonScriptPath;
  }

  public Function<TargetEnvironment, String> getPythonScriptPath() {
    return myPythonScriptPath;
  }
}
