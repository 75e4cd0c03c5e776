// Stand-in for the IDE host's RunConfigurationWithSuppressedDefaultRunAction: marks a configuration that has no Run.
package com.intellij.execution.runners;

public interface RunConfigurationWithSuppressedDefaultRunAction {
}
