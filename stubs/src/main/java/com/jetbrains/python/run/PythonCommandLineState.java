// Stand-in for the host Python plug-in's PythonCommandLineState: the interpreter's command line in named
// parameter groups (runners patch their group; the enabled run-configuration extensions patch it and watch the
// process; the module's content and source roots on PYTHONPATH), started as a real process (a remote interpreter's
// by its registered remote starter) with a console attached.
package com.jetbrains.python.run;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class PythonCommandLineState implements RunProfileState {
  public static final String GROUP_EXE_OPTIONS = "Exe Options";
  public static final String GROUP_DEBUGGER = "Debugger";
  public static final String GROUP_PROFILER = "Profiler";
  public static final String GROUP_COVERAGE = "Coverage";
  public static final String GROUP_MODULE = "Module";
  public static final String GROUP_SCRIPT = "Script";

  /** Starts the process of a Python command line. */
  public interface PythonProcessStarter {
    ProcessHandler start(GeneralCommandLine commandLine) throws ExecutionException;
  }

  private final AbstractPythonRunConfiguration<?> myConfig;
  private final ExecutionEnvironment myEnvironment;

  protected PythonCommandLineState(AbstractPythonRunConfiguration<?> runConfiguration, ExecutionEnvironment env) {
    myConfig = runConfiguration;
    myEnvironment = env;
  }

  public ExecutionEnvironment getEnvironment() {
    return myEnvironment;
  }

  protected void buildCommandLineParameters(GeneralCommandLine commandLine) {
  }

  public GeneralCommandLine generateCommandLine(CommandLinePatcher... patchers) {
    GeneralCommandLine commandLine = generateCommandLine();
    for (CommandLinePatcher patcher : patchers) patcher.patchCommandLine(commandLine);
    return commandLine;
  }

  public GeneralCommandLine generateCommandLine() {
    GeneralCommandLine commandLine = new GeneralCommandLine(myConfig.getSdkHome());
    commandLine.withWorkDirectory(myConfig.getWorkingDirectory());
    commandLine.getEnvironment().put("PYTHONUNBUFFERED", "1");
    commandLine.getEnvironment().putAll(myConfig.getEnvs());
    myConfig.patchCommandLineFirst(commandLine, myConfig.getSdkHome());
    ParametersList parameters = commandLine.getParametersList();
    var exeOptions = parameters.addParamsGroup(GROUP_EXE_OPTIONS);
    // Options are split at each run of whitespace with no quote handling, so -X "a b" gives three
    // parameters here, while the plug-in parses the options string and keeps a quoted part as one
    // parameter.
    if (!myConfig.getInterpreterOptions().isBlank()) exeOptions.addParameters(Arrays.asList(myConfig.getInterpreterOptions().trim().split("\\s+")));
    parameters.addParamsGroup(GROUP_DEBUGGER);
    parameters.addParamsGroup(GROUP_PROFILER);
    parameters.addParamsGroup(GROUP_COVERAGE);
    parameters.addParamsGroup(GROUP_MODULE);
    parameters.addParamsGroup(GROUP_SCRIPT);
    com.jetbrains.python.sdk.PythonEnvUtil.addToPythonPath(commandLine.getEnvironment(),
                                                           collectPythonPath(myConfig.getModule(), true, true));
    buildCommandLineParameters(commandLine);
    customizeEnvironmentVars(commandLine.getEnvironment(), true);
    applyTargetEnvironmentProviders(commandLine);
    return commandLine;
  }

  /** The registered target-environment providers' variables, on this machine as the target (PYTHONPATH prepended). */
  private void applyTargetEnvironmentProviders(GeneralCommandLine commandLine) {
    PythonExecution execution = new PythonExecution() { };
    java.util.Set<com.intellij.execution.target.TargetEnvironment.LocalPortBinding> bindings = new java.util.HashSet<>();
    com.intellij.execution.target.TargetEnvironmentRequest request = new com.intellij.execution.target.TargetEnvironmentRequest() {
      @Override public com.intellij.execution.target.TargetEnvironmentConfiguration getConfiguration() { return null; }
      @Override public java.util.Set<com.intellij.execution.target.TargetEnvironment.LocalPortBinding> getLocalPortBindings() { return bindings; }
    };
    com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest helpersRequest = new com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest() {
      @Override public com.intellij.execution.target.TargetEnvironmentRequest getTargetEnvironmentRequest() { return request; }
      @Override public java.util.function.Function<com.intellij.execution.target.TargetEnvironment, String> preparePyCharmHelpers() {
        return environment -> com.jetbrains.python.PythonHelpersLocator.getHelpersRoot().getPath();
      }
    };
    for (var provider : com.jetbrains.python.run.target.PythonCommandLineTargetEnvironmentProvider.EP_NAME.getExtensionList()) {
      provider.extendTargetEnvironment(myConfig.getProject(), helpersRequest, execution, myConfig);
    }
    com.intellij.execution.target.TargetEnvironment environment = () -> request;
    execution.getEnvs().forEach((name, function) -> {
      String value = function.apply(environment);
      String before = commandLine.getEnvironment().get(name);
      if (value != null) commandLine.getEnvironment().put(name, "PYTHONPATH".equals(name) && before != null ? value + java.io.File.pathSeparator + before : value);
    });
  }

  public ExecutionResult execute(Executor executor, CommandLinePatcher... patchers) throws ExecutionException {
    RunnerSettings settings = myEnvironment == null ? null : myEnvironment.getRunnerSettings();
    String runnerId = myEnvironment == null || myEnvironment.getRunner() == null ? "" : myEnvironment.getRunner().getRunnerId();
    List<PythonRunConfigurationExtension> extensions = new ArrayList<>();
    for (PythonRunConfigurationExtension extension : PythonRunConfigurationExtension.EP_NAME.getExtensionList()) {
      if (extension.isApplicableFor(myConfig) && extension.isEnabledFor(myConfig, settings)) extensions.add(extension);
    }
    ProcessHandler processHandler = startProcess(commandLine -> {
      for (PythonRunConfigurationExtension extension : extensions) extension.patchCommandLine(myConfig, settings, commandLine, runnerId);
      return doCreateProcess(commandLine);
    }, patchers);
    for (PythonRunConfigurationExtension extension : extensions) extension.attachToProcess(myConfig, processHandler, settings);
    return new DefaultExecutionResult(createAndAttachConsole(myConfig.getProject(), processHandler, executor), processHandler);
  }

  /** The module's content roots and source roots, as paths, for a Python path. */
  public static java.util.Collection<String> collectPythonPath(com.intellij.openapi.module.Module module, boolean addContentRoots,
                                                               boolean addSourceRoots) {
    java.util.Set<String> result = new java.util.LinkedHashSet<>();
    if (module == null) return result;
    com.intellij.openapi.roots.ModuleRootManager roots = com.intellij.openapi.roots.ModuleRootManager.getInstance(module);
    if (addContentRoots) for (com.intellij.openapi.vfs.VirtualFile root : roots.getContentRoots()) result.add(root.getPath());
    if (addSourceRoots) for (com.intellij.openapi.vfs.VirtualFile root : roots.getSourceRoots()) result.add(root.getPath());
    return result;
  }

  /** Environment variables of the process (PYTHONUNBUFFERED is set already). */
  public void customizeEnvironmentVars(Map<String, String> environment, boolean passParentEnvs) {
  }

  /** The command line made and the process started by the starter. */
  protected ProcessHandler startProcess(PythonProcessStarter processStarter, CommandLinePatcher... patchers) throws ExecutionException {
    return processStarter.start(generateCommandLine(patchers));
  }

  /** A remote interpreter's process is started by the registered remote starter that supports it, a local one here. */
  protected ProcessHandler doCreateProcess(GeneralCommandLine commandLine) throws ExecutionException {
    com.intellij.openapi.projectRoots.Sdk sdk = com.jetbrains.python.sdk.PythonSdkUtil.findSdkByPath(myConfig.getSdkHome());
    if (sdk != null && sdk.getSdkAdditionalData() instanceof com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase data) {
      for (PyRemoteProcessStarterManager starter : PyRemoteProcessStarterManager.EP_NAME.getExtensionList()) {
        if (!starter.supports(data)) continue;
        try {
          return starter.startRemoteProcess(myConfig.getProject(), commandLine, com.jetbrains.python.remote.PythonRemoteInterpreterManager.getInstance(),
                                            data, com.jetbrains.python.remote.PythonRemoteInterpreterManager.appendBasicMappings(myConfig.getProject(), null, data));
        }
        catch (InterruptedException e) {
          throw new ExecutionException(e);
        }
      }
    }
    return new OSProcessHandler(commandLine);
  }

  /** The stand-in runs no targets: the command line is started as it is. */
  protected ProcessHandler startProcess(PythonScriptTargetedCommandLineBuilder builder) throws ExecutionException {
    return doCreateProcess(generateCommandLine());
  }

  protected com.intellij.execution.filters.UrlFilter createUrlFilter(ProcessHandler processHandler) {
    return new com.intellij.execution.filters.UrlFilter();
  }

  /** The run for a target environment; the stand-in starts local processes from {@link #generateCommandLine()}. */
  protected PythonExecution buildPythonExecution(com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest helpersAwareRequest) {
    return null;
  }

  protected java.util.function.Function<com.intellij.execution.target.TargetEnvironment, String> getPythonExecutionWorkingDir(
    com.intellij.execution.target.TargetEnvironmentRequest targetEnvironmentRequest) {
    return null;
  }

  /**
   * The console gets no message filters in this stub, while the plug-in's state also adds the
   * filter from createUrlFilter and a Python traceback filter to its console.
   */
  protected ConsoleView createAndAttachConsole(Project project, ProcessHandler processHandler, Executor executor) throws ExecutionException {
    ConsoleViewImpl console = new ConsoleViewImpl(project, true);
    console.attachToProcess(processHandler);
    return console;
  }

  @Override
  public ExecutionResult execute(Executor executor, ProgramRunner<?> runner) throws ExecutionException {
    return execute(executor);
  }
}
