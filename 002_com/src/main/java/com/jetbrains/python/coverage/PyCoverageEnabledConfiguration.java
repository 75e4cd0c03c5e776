/*
 * Coverage settings for Python run configurations that always use the coverage.py runner.
 */
package com.jetbrains.python.coverage;

import com.intellij.coverage.CoverageRunner;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Coverage settings of a Python run configuration; its data is read by the Python coverage runner.
 */
public class PyCoverageEnabledConfiguration extends CoverageEnabledConfiguration {
  public PyCoverageEnabledConfiguration(@NotNull AbstractPythonRunConfiguration<?> configuration, @NotNull PyCoverageEngine engine) {
    super(configuration, engine);
    // The runner is fixed here, so every such configuration reads its data through
    // PyCoverageRunner.
    setCoverageRunner(CoverageRunner.getInstance(PyCoverageRunner.class));
  }

  @Nullable
  public static PyCoverageEnabledConfiguration getFrom(@NotNull AbstractPythonRunConfiguration<?> configuration) {
    // getOrCreate returns the configuration's existing coverage settings or makes them.
    final CoverageEnabledConfiguration coverageConfiguration = getOrCreate(configuration);
    // The result is null when the stored settings belong to another class.
    return coverageConfiguration instanceof PyCoverageEnabledConfiguration ? (PyCoverageEnabledConfiguration)coverageConfiguration : null;
  }
}
