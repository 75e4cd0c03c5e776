// Stand-in for the IDE host's TargetEnvironment: a prepared target a process runs in.
package com.intellij.execution.target;

public interface TargetEnvironment {
  TargetEnvironmentRequest getRequest();

  /** A port of this machine that the target must reach; target null lets the target pick its side. */
  final class LocalPortBinding {
    private final int myLocal;
    private final HostPort myTarget;

    public LocalPortBinding(int local, HostPort target) {
      myLocal = local;
      myTarget = target;
    }

    public int getLocal() {
      return myLocal;
    }

    public HostPort getTarget() {
      return myTarget;
    }
  }
}
