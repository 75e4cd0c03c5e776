// Stand-in for the IDE host's ProgramRunner: the registered runners, found for an executor and a profile.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.extensions.ExtensionPointName;

public interface ProgramRunner<Settings extends RunnerSettings> {
  ExtensionPointName<ProgramRunner<?>> PROGRAM_RUNNER_EP = ExtensionPointName.create("com.intellij.programRunner");

  String getRunnerId();

  boolean canRun(String executorId, RunProfile profile);

  void execute(ExecutionEnvironment environment) throws ExecutionException;

  default Settings createConfigurationData(ConfigurationInfoProvider settingsProvider) {
    return null;
  }

  static ProgramRunner<?> getRunner(String executorId, RunProfile profile) {
    for (ProgramRunner<?> runner : PROGRAM_RUNNER_EP.getExtensionList()) {
      if (runner.canRun(executorId, profile)) return runner;
    }
    return null;
  }
}
