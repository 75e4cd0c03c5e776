/*
 * Runs Python configurations under the "Coverage" executor. Its CoverageRunnerData settings and
 * its runner id are what the run-configuration extension checks before adding the coverage
 * environment and the coverage helper to the command line.
 */
package com.jetbrains.python.coverage;

import com.intellij.coverage.CoverageRunnerData;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.PythonRunner;

import org.jetbrains.annotations.NotNull;

public class PythonCoverageRunner extends PythonRunner {
  public static final String PYTHON_COVERAGE_RUNNER = "PythonCover";

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    // A configuration qualifies only when the executor id is "Coverage" and the configuration
    // itself allows running with coverage.
    return executorId.equals("Coverage") &&
           profile instanceof AbstractPythonRunConfiguration &&
           ((AbstractPythonRunConfiguration)profile).canRunWithCoverage();

  }

  @Override
  public RunnerSettings createConfigurationData(ConfigurationInfoProvider settingsProvider) {
    return new CoverageRunnerData();
  }

  @NotNull
  @Override
  public String getRunnerId() {
    return PYTHON_COVERAGE_RUNNER;
  }
}
