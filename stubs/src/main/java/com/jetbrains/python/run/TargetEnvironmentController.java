// Stand-in for the host Python plug-in's TargetEnvironmentController: environment variables of a target run.
package com.jetbrains.python.run;

import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentRequest;

import java.util.Map;
import java.util.function.Function;

public class TargetEnvironmentController implements EnvironmentController {
  private final Map<String, Function<TargetEnvironment, String>> myEnvs;

  /**
   * Drops the request, which the plug-in's controller keeps for target paths.
   */
  public TargetEnvironmentController(Map<String, Function<TargetEnvironment, String>> envs, TargetEnvironmentRequest request) {
    myEnvs = envs;
  }

  @Override
  public boolean isEnvSet(String name) {
    return myEnvs.containsKey(name);
  }

  @Override
  public void putFixedValue(String name, String value) {
    myEnvs.put(name, environment -> value);
  }
}
