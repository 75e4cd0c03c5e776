// Stand-in for the host Python plug-in's PythonExecution: what a Python run on a target executes, with its arguments.
package com.jetbrains.python.run;

import java.util.ArrayList;
import java.util.List;

public abstract class PythonExecution {
  private final List<String> myParameters = new ArrayList<>();
  private final java.util.Map<String, java.util.function.Function<com.intellij.execution.target.TargetEnvironment, String>> myEnvs =
    new java.util.LinkedHashMap<>();

  public void addEnvironmentVariable(String name, String value) {
    myEnvs.put(name, environment -> value);
  }

  public void addEnvironmentVariable(String name, java.util.function.Function<com.intellij.execution.target.TargetEnvironment, String> value) {
    myEnvs.put(name, value);
  }

  public java.util.Map<String, java.util.function.Function<com.intellij.execution.target.TargetEnvironment, String>> getEnvs() {
    return myEnvs;
  }

  public void addParameter(String parameter) {
    myParameters.add(parameter);
  }

  public List<String> getParameters() {
    return myParameters;
  }
}
