package com.jetbrains.python.gherkin.bddConfiguration;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.run.PythonCommandLineState;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a BDD configuration: the framework's helper script with the feature file or folder, one
 * {@code --scenario=<name or number>} per chosen scenario and the configuration's arguments, in the working directory
 * (else the project folder).
 */
public class PyBDDTestCommandLineState extends PythonCommandLineState {
  private final PyBDDRunConfiguration<?> myConfiguration;
  private final PythonHelper myHelper;

  public PyBDDTestCommandLineState(@NotNull PyBDDRunConfiguration<?> configuration,
                                   ExecutionEnvironment environment,
                                   @NotNull PythonHelper helper) {
    super(configuration, environment);
    myConfiguration = configuration;
    myHelper = helper;
  }

  @Override
  protected void buildCommandLineParameters(GeneralCommandLine commandLine) {
    commandLine.withWorkDirectory(myConfiguration.getWorkingDirectorySafe());
    ParamsGroup script = commandLine.getParametersList().getParamsGroup(GROUP_SCRIPT);
    // The helper script goes into the script group first, since the target, scenarios and
    // arguments after it are its parameters.
    myHelper.addToGroup(script, commandLine);
    script.addParameter(myConfiguration.getTarget());
    for (String scenario : myConfiguration.getScenarios()) {
      // Each scenario is added as one parameter, so a name with spaces stays a single argument.
      script.addParameter("--scenario=" + scenario);
    }
    // The free-form arguments come last and are split into separate parameters.
    script.addParametersString(myConfiguration.getAdditionalArguments());
  }
}
