// Stand-in for the IDE host's TargetEnvironmentRequest: what a run asks of a target before the environment is prepared.
package com.intellij.execution.target;

public interface TargetEnvironmentRequest {
  TargetEnvironmentConfiguration getConfiguration();
}
