// Stand-in for the host Python plug-in's PythonExecution: what a Python run on a target executes, with its arguments.
package com.jetbrains.python.run;

import java.util.ArrayList;
import java.util.List;

public abstract class PythonExecution {
  private final List<String> myParameters = new ArrayList<>();

  public void addParameter(String parameter) {
    myParameters.add(parameter);
  }

  public List<String> getParameters() {
    return myParameters;
  }
}
