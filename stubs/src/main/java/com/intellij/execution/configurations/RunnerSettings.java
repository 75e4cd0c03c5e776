// Stand-in for the IDE host's RunnerSettings: per-runner settings of a run configuration.
package com.intellij.execution.configurations;

public interface RunnerSettings {
}
