// Stand-in for the IDE host's ProgramRunnerUtil: only what this plug-in calls (nothing is started here).
package com.intellij.execution;

public final class ProgramRunnerUtil {
  private ProgramRunnerUtil() {
  }

  /** Runs the configuration with the executor (here: not started; no run tool window). */
  public static void executeConfiguration(RunnerAndConfigurationSettings configuration, Executor executor) {
  }
}
