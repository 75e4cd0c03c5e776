// Stand-in for the IDE host's ProgramRunnerUtil: only what this plug-in calls.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.diagnostic.Logger;

public final class ProgramRunnerUtil {
  private ProgramRunnerUtil() {
  }

  /**
   * Runs the configuration with the executor: the first registered runner that can run it starts its process (its run
   * tab goes to the project's run content manager; no run tool window here). Nothing runs when no runner can.
   */
  public static void executeConfiguration(RunnerAndConfigurationSettings configuration, Executor executor) {
    RunConfiguration profile = configuration.getConfiguration();
    ProgramRunner<?> runner = ProgramRunner.getRunner(executor.getId(), profile);
    if (runner == null) return;
    try {
      runner.execute(new ExecutionEnvironment(executor, runner, profile, profile.getProject()));
    }
    catch (ExecutionException e) {
      // IntelliJ shows this failure to the user; this stub only logs it.
      Logger.getInstance(ProgramRunnerUtil.class).warn(e);
    }
  }
}
