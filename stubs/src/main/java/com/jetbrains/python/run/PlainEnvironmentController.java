// Stand-in for the host Python plug-in's PlainEnvironmentController: environment variables in a plain map.
package com.jetbrains.python.run;

import java.util.Map;

public class PlainEnvironmentController implements EnvironmentController {
  private final Map<String, String> myEnvs;

  public PlainEnvironmentController(Map<String, String> envs) {
    myEnvs = envs;
  }

  @Override
  public boolean isEnvSet(String name) {
    return myEnvs.containsKey(name);
  }

  @Override
  public void putFixedValue(String name, String value) {
    myEnvs.put(name, value);
  }
}
