// Stand-in for the IDE host's TargetEnvironmentRequest: what a run asks of a target before the environment is prepared.
package com.intellij.execution.target;

public interface TargetEnvironmentRequest {
  TargetEnvironmentConfiguration getConfiguration();

  /** The local ports the target must reach (the stand-in's requests keep none unless they hold a set). */
  default java.util.Set<TargetEnvironment.LocalPortBinding> getLocalPortBindings() {
    // A fresh empty set on each call, so added bindings vanish; the IDE's requests keep theirs.
    return new java.util.HashSet<>();
  }
}
