/*
 * Defines the behave run configuration, whose launch state is the shared BDD command-line state
 * running the behave helper. Selected Gherkin scenarios are turned into their scenario names
 * before the parent configuration stores them as strings.
 */
package com.jetbrains.python.gherkin.behave;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.gherkin.PyBDDBundle;
import com.jetbrains.python.gherkin.bddConfiguration.PyBDDRunConfiguration;
import com.jetbrains.python.gherkin.bddConfiguration.PyBDDTestCommandLineState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;

public class PyBehaveRunConfiguration extends PyBDDRunConfiguration<PyBehaveRunConfiguration> {

  PyBehaveRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory) {
    // The configuration's display name comes from the bundle, under the same key the configuration
    // type uses.
    super(project, factory, PyBDDBundle.message("com.jetbrains.python.gherkin.configuration.behave.name"));
  }

  @Nullable
  @Override
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
    // A new state is built on each call, and PythonHelper.BEHAVE selects which helper the shared
    // state launches.
    return new PyBDDTestCommandLineState(this, environment, PythonHelper.BEHAVE);
  }

  @Override
  public void setScenarios(@NotNull GherkinStepsHolder... scenarios) {
    // Names keep the order and count of the given scenarios, so an empty call passes an empty
    // array on.
    final String[] scenarioNames = new String[scenarios.length];
    for (int i = 0; i < scenarios.length; i++) {
      scenarioNames[i] = scenarios[i].getScenarioName();
    }
    setScenariosAsString(scenarioNames);
  }
}
