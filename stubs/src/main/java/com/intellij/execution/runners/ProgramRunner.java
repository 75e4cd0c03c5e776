// Stand-in for the IDE host's ProgramRunner: runs profiles for the executors it accepts.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;

public interface ProgramRunner<S extends RunnerSettings> {
  String getRunnerId();

  boolean canRun(String executorId, RunProfile profile);

  void execute(ExecutionEnvironment environment) throws ExecutionException;
}
