// Stand-in for the IDE host's workspace-model ModuleDependencyItem: one dependency of a module (an SDK, the project's
// SDK, ...).
package com.intellij.platform.workspace.jps.entities;

import java.util.Objects;

public abstract class ModuleDependencyItem {
  public static final class InheritedSdkDependency extends ModuleDependencyItem {
    public static final InheritedSdkDependency INSTANCE = new InheritedSdkDependency();

    private InheritedSdkDependency() {
    }
  }

  public static final class SdkDependency extends ModuleDependencyItem {
    private final String mySdkName;

    public SdkDependency(String sdkName) {
      mySdkName = sdkName;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof SdkDependency other && Objects.equals(mySdkName, other.mySdkName);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(mySdkName);
    }

    @Override
    public String toString() {
      return "SdkDependency(" + mySdkName + ")";
    }
  }
}
