// Stand-in for the IDE host's RunnerSettings.
package com.intellij.execution.configurations;

public interface RunnerSettings {
}
