// Stand-in for the IDE host's RunnerAndConfigurationSettings: a run configuration as the run manager stores it.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;

public interface RunnerAndConfigurationSettings {
  RunConfiguration getConfiguration();

  default com.intellij.execution.configurations.ConfigurationType getType() {
    return getConfiguration().getFactory().getType();
  }
}
