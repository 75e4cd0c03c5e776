// Stand-in for the IDE host's EnvironmentVariablesData: user environment variables and whether the parent's pass too.
package com.intellij.execution.configuration;

import java.util.Map;

/**
 * Without equals and hashCode, two instances with the same variables are still unequal here,
 * unlike in the host's class.
 */
public final class EnvironmentVariablesData {
  public static final EnvironmentVariablesData DEFAULT = new EnvironmentVariablesData(Map.of(), true);

  private final Map<String, String> myEnvs;
  private final boolean myPassParentEnvs;

  private EnvironmentVariablesData(Map<String, String> envs, boolean passParentEnvs) {
    myEnvs = envs;
    myPassParentEnvs = passParentEnvs;
  }

  public static EnvironmentVariablesData create(Map<String, String> envs, boolean passParentEnvs) {
    return new EnvironmentVariablesData(envs, passParentEnvs);
  }

  public Map<String, String> getEnvs() { return myEnvs; }

  public boolean isPassParentEnvs() { return myPassParentEnvs; }
}
