// Stand-in for the IDE host's TargetEnvironment: a prepared target a process runs in.
package com.intellij.execution.target;

public interface TargetEnvironment {
  TargetEnvironmentRequest getRequest();
}
