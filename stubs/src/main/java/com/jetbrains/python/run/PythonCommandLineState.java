// Stand-in for the host Python plug-in's PythonCommandLineState: the interpreter's command line in named
// parameter groups (runners patch their group), started as a real process with a console attached.
package com.jetbrains.python.run;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;

import java.util.Arrays;

public abstract class PythonCommandLineState implements RunProfileState {
  public static final String GROUP_EXE_OPTIONS = "Exe Options";
  public static final String GROUP_DEBUGGER = "Debugger";
  public static final String GROUP_PROFILER = "Profiler";
  public static final String GROUP_COVERAGE = "Coverage";
  public static final String GROUP_MODULE = "Module";
  public static final String GROUP_SCRIPT = "Script";

  private final AbstractPythonRunConfiguration<?> myConfig;
  private final ExecutionEnvironment myEnvironment;

  protected PythonCommandLineState(AbstractPythonRunConfiguration<?> runConfiguration, ExecutionEnvironment env) {
    myConfig = runConfiguration;
    myEnvironment = env;
  }

  public ExecutionEnvironment getEnvironment() {
    return myEnvironment;
  }

  protected abstract void buildCommandLineParameters(GeneralCommandLine commandLine);

  public GeneralCommandLine generateCommandLine(CommandLinePatcher... patchers) {
    GeneralCommandLine commandLine = new GeneralCommandLine(myConfig.getSdkHome());
    commandLine.withWorkDirectory(myConfig.getWorkingDirectory());
    commandLine.getEnvironment().put("PYTHONUNBUFFERED", "1");
    ParametersList parameters = commandLine.getParametersList();
    var exeOptions = parameters.addParamsGroup(GROUP_EXE_OPTIONS);
    if (!myConfig.getInterpreterOptions().isBlank()) exeOptions.addParameters(Arrays.asList(myConfig.getInterpreterOptions().trim().split("\\s+")));
    parameters.addParamsGroup(GROUP_DEBUGGER);
    parameters.addParamsGroup(GROUP_PROFILER);
    parameters.addParamsGroup(GROUP_COVERAGE);
    parameters.addParamsGroup(GROUP_MODULE);
    parameters.addParamsGroup(GROUP_SCRIPT);
    buildCommandLineParameters(commandLine);
    for (CommandLinePatcher patcher : patchers) patcher.patchCommandLine(commandLine);
    return commandLine;
  }

  public ExecutionResult execute(Executor executor, CommandLinePatcher... patchers) throws ExecutionException {
    OSProcessHandler processHandler = new OSProcessHandler(generateCommandLine(patchers));
    ConsoleViewImpl console = new ConsoleViewImpl(myConfig.getProject(), true);
    console.attachToProcess(processHandler);
    return new DefaultExecutionResult(console, processHandler);
  }

  @Override
  public ExecutionResult execute(Executor executor, ProgramRunner<?> runner) throws ExecutionException {
    return execute(executor);
  }
}
