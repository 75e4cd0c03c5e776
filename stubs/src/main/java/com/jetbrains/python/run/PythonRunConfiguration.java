// Stand-in for the host Python plug-in's PythonRunConfiguration: runs a script with parameters.
package com.jetbrains.python.run;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;

import java.util.Arrays;

public class PythonRunConfiguration extends AbstractPythonRunConfiguration<PythonRunConfiguration> implements PythonRunConfigurationParams {
  private String myScriptName;
  private String myScriptParameters = "";

  public PythonRunConfiguration(Project project, String name) {
    super(project, name);
  }

  @Override public AbstractPythonRunConfigurationParams getBaseParams() { return this; }

  @Override public String getScriptName() { return myScriptName; }

  public void setScriptName(String scriptName) { myScriptName = scriptName; }

  public String getScriptParameters() { return myScriptParameters; }

  public void setScriptParameters(String parameters) { myScriptParameters = parameters; }

  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) {
    return new PythonCommandLineState(this, environment) {
      @Override
      protected void buildCommandLineParameters(GeneralCommandLine commandLine) {
        var script = commandLine.getParametersList().getParamsGroup(GROUP_SCRIPT);
        script.addParameter(myScriptName);
        // Parameters are split at whitespace with quotes kept as plain text, so "a b" gives two
        // parameters here, while the plug-in parses a quoted part as one.
        if (!myScriptParameters.isBlank()) script.addParameters(Arrays.asList(myScriptParameters.trim().split("\\s+")));
      }
    };
  }
}
