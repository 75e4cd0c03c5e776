// Stand-in for the host Python plug-in's PythonTestCommandLineStateBase: the command line of a test run, the runner
// helper followed by its arguments.
package com.jetbrains.python.testing;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.sm.runner.SMTestLocator;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.PythonCommandLineState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class PythonTestCommandLineStateBase<T extends AbstractPythonRunConfiguration<?>> extends PythonCommandLineState {
  protected final T myConfiguration;

  protected PythonTestCommandLineStateBase(T configuration, ExecutionEnvironment env) {
    super(configuration, env);
    myConfiguration = configuration;
  }

  @Override
  protected void buildCommandLineParameters(GeneralCommandLine commandLine) {
    setWorkingDirectory(commandLine);
    ParamsGroup scriptGroup = commandLine.getParametersList().getParamsGroup(GROUP_SCRIPT);
    getRunner().addToGroup(scriptGroup, commandLine);
    addBeforeParameters(commandLine);
    scriptGroup.addParameters(getTestSpecs());
    addAfterParameters(commandLine);
  }

  protected Collection<String> collectPythonPath() {
    return new ArrayList<>();
  }

  /**
   * Does nothing here, so the working directory is left unset; the plug-in's class sets it from
   * the run configuration.
   */
  protected void setWorkingDirectory(GeneralCommandLine cmd) {
  }

  protected void addBeforeParameters(GeneralCommandLine cmd) {
  }

  protected void addAfterParameters(GeneralCommandLine cmd) {
  }

  protected abstract PythonHelper getRunner();

  protected abstract List<String> getTestSpecs();

  protected PythonTRunnerConsoleProperties createConsoleProperties(Executor executor) {
    return new PythonTRunnerConsoleProperties(myConfiguration, executor, false, getTestLocator());
  }

  protected SMTestLocator getTestLocator() {
    return null;
  }
}
