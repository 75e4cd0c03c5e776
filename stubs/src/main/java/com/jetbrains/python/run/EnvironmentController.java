// Stand-in for the host Python plug-in's EnvironmentController: environment variables of a run, set if not set yet.
package com.jetbrains.python.run;

public interface EnvironmentController {
  boolean isEnvSet(String name);

  void putFixedValue(String name, String value);
}
