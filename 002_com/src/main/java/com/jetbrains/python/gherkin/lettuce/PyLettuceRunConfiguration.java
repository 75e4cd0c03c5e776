/*
 * Runs lettuce scenarios as a Python BDD run configuration, launching through the shared BDD
 * command-line state with the lettuce helper. Selected scenarios are not stored by name.
 * setScenarios works out each one's 1-based order number within its enclosing feature and saves
 * those numbers as strings.
 */
package com.jetbrains.python.gherkin.lettuce;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.gherkin.PyBDDBundle;
import com.jetbrains.python.gherkin.bddConfiguration.PyBDDRunConfiguration;
import com.jetbrains.python.gherkin.bddConfiguration.PyBDDTestCommandLineState;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinFeature;
import org.jetbrains.plugins.cucumber.psi.GherkinScenario;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;

class PyLettuceRunConfiguration extends PyBDDRunConfiguration<PyLettuceRunConfiguration> {

  PyLettuceRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory) {
    super(project, factory, PyBDDBundle.message("com.jetbrains.python.gherkin.configuration.lettuce.name"));
  }

  @Nullable
  @Override
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
    return new PyBDDTestCommandLineState(this, environment, PythonHelper.LETTUCE);
  }

  @Override
  public void setScenarios(@NotNull GherkinStepsHolder... scenarios) {
    // Because this is a set, scenarios with the same number are kept once, and a HashSet keeps no
    // order, so the saved numbers need not follow the feature's order.
    final Set<String> scenarioNumbers = new HashSet<String>(scenarios.length);
    for (GherkinStepsHolder scenario : scenarios) {
      int number = getScenarioOrderNumber(scenario);
      // A result of -1 means the scenario has no enclosing feature or no name match, so it is
      // dropped.
      if (number != -1) {
        scenarioNumbers.add(Integer.toString(number));
      }
    }
    setScenariosAsString(ArrayUtil.toStringArray(scenarioNumbers));
  }

  private static int getScenarioOrderNumber(@NotNull GherkinStepsHolder scenario) {
    final GherkinFeature holder = PsiTreeUtil.getParentOfType(scenario, GherkinFeature.class);
    if (holder == null) {
      return -1;
    }
    // Counting starts at 1. Backgrounds and holders that are not GherkinScenario are still checked
    // for a name match but do not advance the count. For example, with Background, "A", "B" and
    // target "B", the count stays 1 past the background, becomes 2 after "A", and 2 is returned at
    // "B".
    int unnamedScenarioNumber = 1;
    for (GherkinStepsHolder stepsHolder :holder.getScenarios()) {
      // Matching is by name only, so the first holder with an equal name wins.
      if (stepsHolder.getScenarioName().equals(scenario.getScenarioName())) return unnamedScenarioNumber;
      if (stepsHolder instanceof GherkinScenario) {
        if (!(((GherkinScenario) stepsHolder).isBackground())) unnamedScenarioNumber+=1;
      }
    }
    return -1;
  }
}
