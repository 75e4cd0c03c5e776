/*
 * Builds and launches a Django management command that runs a development server, either as a
 * local command line or as a targeted Python execution, with the same arguments in both paths. The
 * arguments are the manage script (or django-admin as a fallback), then a run command, then an
 * optional host:port and free-form extra options. The constructor may add the Django settings
 * module to the configuration's environment before either path runs. After the process starts, a
 * listener watches its output and opens the configured browser URL, or starts a JavaScript
 * debugger instead. For remote processes, server URLs in the console are mapped to a local tunnel.
 */
package com.jetbrains.django.run;

import com.google.common.net.HostAndPort;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.filters.UrlFilter;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.target.value.TargetEnvironmentFunctions;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.browsers.JavaScriptDebuggerStarter;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteProcessControl;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.django.DjangoRunnerUtilsKt;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.run.CommandLinePatcher;
import com.jetbrains.python.run.PythonCommandLineState;
import com.jetbrains.python.run.PythonExecution;
import com.jetbrains.python.run.PythonProcessRunner;
import com.jetbrains.python.run.PythonScriptCommandLineState;
import com.jetbrains.python.run.PythonScriptExecution;
import com.jetbrains.python.run.PythonScriptTargetedCommandLineBuilder;
import com.jetbrains.python.run.PythonScripts;
import com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoServerRunCommandLineState extends PythonCommandLineState {
  private static final String COMMAND_RUNSERVER = "runserver";
  private static final String COMMAND_TESTSERVER = "testserver";
  private static final String COMMAND_RUNCONCURRENTSERVER = "runconcurrentserver";
  private static final String OPTION_NO_RELOAD = "--noreload";
  private static final String OPTION_ADDRPORT = "--addrport";

  private static final int DEFAULT_DJANGO_SERVER_PORT = 8000;

  private final DjangoServerRunConfiguration myConfig;

  public DjangoServerRunCommandLineState(DjangoServerRunConfiguration config, ExecutionEnvironment environment) {
    super(config, environment);

    myConfig = config;
    final Module module = myConfig.getModule();
    // The settings variable is added only when a module exists and neither the configuration nor
    // the IDE's own environment already defines DJANGO_SETTINGS_MODULE, so an explicit value is
    // never overridden.
    if (module != null && !myConfig.getEnvs().containsKey("DJANGO_SETTINGS_MODULE") && !System.getenv().containsKey("DJANGO_SETTINGS_MODULE")) {
      DjangoUtil.addDjangoSettingsToEnv(module, myConfig.getEnvs(), false);
    }
  }

  @Override
  protected ProcessHandler doCreateProcess(GeneralCommandLine commandLine) throws ExecutionException {
    // The environment is adjusted using whether the OS is Windows 10 or newer, and the handler is
    // created so that Ctrl+C can be delivered to the server.
    commandLine.withEnvironment(DjangoRunnerUtilsKt.fixEnvsIfNeeded(SystemInfo.isWin10OrNewer, commandLine.getEnvironment(), System.getenv()));

    return PythonProcessRunner.createProcessHandlingCtrlC(commandLine);
  }

  @Override
  protected void buildCommandLineParameters(GeneralCommandLine commandLine) {
    final Module module = myConfig.getModule();

    if (StringUtil.isEmpty(myConfig.getWorkingDirectory())) {
      commandLine.setWorkDirectory(DjangoUtil.getProjectRoot(module));
    }
    else {
      commandLine.setWorkDirectory(PythonScriptCommandLineState.getExpandedWorkingDir(myConfig));
    }

    final ParametersList params = commandLine.getParametersList();

    // This is the same ParametersList as params; the "Exe Options" and "Script" groups are
    // expected to exist already, as the asserts require.
    final ParametersList parametersList = commandLine.getParametersList();
    final ParamsGroup exe_options = parametersList.getParamsGroup("Exe Options");
    assert exe_options != null;
    exe_options.addParametersString(myConfig.getInterpreterOptions());

    final ParamsGroup scriptParams = params.getParamsGroup("Script");
    assert scriptParams != null;
    // Script
    String manageScript = DjangoUtil.getManageScript(module);
    // An empty manage script falls back to django-admin for the interpreter; if that also yields
    // null, no script parameter is added at all.
    if (manageScript.isEmpty()) {
      manageScript = DjangoUtil.getDjangoAdmin(myConfig.getInterpreterPath());
    }
    if (manageScript != null){
      scriptParams.addParameter(manageScript);
    }
    
    if (myConfig.isUseCustomRunCommand()) {
      scriptParams.addParameter(myConfig.getCustomRunCommand());
      // && binds tighter than ||, so --noreload is added whenever isRunNoReload() is true,
      // whatever the custom command is.
      if (isRunServerCommand() && needNoReload() || myConfig.isRunNoReload()) {
        scriptParams.addParameter(OPTION_NO_RELOAD);
      }
    } else if (!myConfig.isRunTestServer()) {
      scriptParams.addParameter("runserver");
      if (needNoReload()) {
        scriptParams.addParameter(OPTION_NO_RELOAD);
      }
    } else {
      // testserver never gets --noreload.
      scriptParams.addParameter(COMMAND_TESTSERVER);
    }

    // host port
    String hostPort = null;

    final Integer port = myConfig.getPort();
    if (port != null) {
      hostPort = Integer.toString(port);
    }

    final String host = myConfig.getHost();
    if (!StringUtil.isEmptyOrSpaces(host)) {
      if (hostPort == null)
        hostPort = Integer.toString(DEFAULT_DJANGO_SERVER_PORT);
      hostPort = host + ":" + hostPort;
    }

    if (hostPort != null) {
      // testserver takes its address through --addrport, whereas runserver and custom commands
      // take it as a bare positional argument.
      if (myConfig.isRunTestServer()) {
        scriptParams.addParameter(OPTION_ADDRPORT);
      }
      scriptParams.addParameter(hostPort);
    }

    String additionalOptions = myConfig.getAdditionalOptions();
    if (!StringUtil.isEmptyOrSpaces(additionalOptions)) {
      // The string is split into separate arguments rather than added as one.
      scriptParams.addParametersString(additionalOptions);
    }
  }

  /**
   * Targeted counterpart of buildCommandLineParameters. Its argument order and rules are the same,
   * but the script becomes a path on the target, and extra options are split through
   * PythonScripts.
   */
  @Override
  protected @NotNull PythonExecution buildPythonExecution(@NotNull HelpersAwareTargetEnvironmentRequest helpersAwareRequest) {
    final PythonScriptExecution djangoExecution = new PythonScriptExecution();
    // Script
    Module module = myConfig.getModule();
    String manageScript = DjangoUtil.getManageScript(module);
    if (manageScript.isEmpty()) {
      manageScript = DjangoUtil.getDjangoAdmin(myConfig.getInterpreterPath());
    }
    if (manageScript != null) {
      djangoExecution.setPythonScriptPath(TargetEnvironmentFunctions.targetPath(Path.of(manageScript)));
    }

    if (myConfig.isUseCustomRunCommand()) {
      djangoExecution.addParameter(myConfig.getCustomRunCommand());
      if (isRunServerCommand() && needNoReload() || myConfig.isRunNoReload()) {
        djangoExecution.addParameter(OPTION_NO_RELOAD);
      }
    }
    else if (!myConfig.isRunTestServer()) {
      djangoExecution.addParameter("runserver");
      if (needNoReload()) {
        djangoExecution.addParameter(OPTION_NO_RELOAD);
      }
    }
    else {
      djangoExecution.addParameter(COMMAND_TESTSERVER);
    }

    // host port
    String hostPort = null;

    final Integer port = myConfig.getPort();
    if (port != null) {
      hostPort = Integer.toString(port);
    }

    final String host = myConfig.getHost();
    if (!StringUtil.isEmptyOrSpaces(host)) {
      if (hostPort == null)
        hostPort = Integer.toString(DEFAULT_DJANGO_SERVER_PORT);
      hostPort = host + ":" + hostPort;
    }

    if (hostPort != null) {
      if (myConfig.isRunTestServer()) {
        djangoExecution.addParameter(OPTION_ADDRPORT);
      }
      djangoExecution.addParameter(hostPort);
    }

    String additionalOptions = myConfig.getAdditionalOptions();
    if (!StringUtil.isEmptyOrSpaces(additionalOptions)) {
      PythonScripts.addParametersString(djangoExecution, additionalOptions);
    }
    return djangoExecution;
  }

  @Override
  protected @Nullable Function<TargetEnvironment, String> getPythonExecutionWorkingDir(@NotNull TargetEnvironmentRequest targetEnvironmentRequest) {
    Module module = myConfig.getModule();
    final String workingDir;
    if (!StringUtil.isEmpty(myConfig.getWorkingDirectory())) {
      workingDir = PythonScriptCommandLineState.getExpandedWorkingDir(myConfig);
    }
    else if (module != null) {
      workingDir = DjangoUtil.getProjectRoot(module);
    }
    else {
      workingDir = null;
    }
    if (workingDir == null) return null;
    return TargetEnvironmentFunctions.targetPath(Path.of(workingDir));
  }

  private boolean isRunServerCommand() {
    String command = myConfig.getCustomRunCommand();
    return COMMAND_RUNSERVER.equals(command) || COMMAND_RUNCONCURRENTSERVER.equals(command);
  }

  @NotNull
  @Override
  protected UrlFilter createUrlFilter(final ProcessHandler processHandler) {
    // The rewrite applies only to remote processes with a configured host. The server's host and
    // port (default 8000) map to the local tunnel, so printed URLs can point to the local side;
    // without a tunnel, the standard filter is used.
    if (processHandler instanceof RemoteProcessControl && myConfig.getHost() != null) {
      int port = myConfig.getPort() != null ? myConfig.getPort() : DEFAULT_DJANGO_SERVER_PORT;
      HostAndPort localTunnel = ((RemoteProcessControl)processHandler).getLocalTunnel(port);
      if (localTunnel != null) {
        Map<HostAndPort, HostAndPort> mapping = Collections.singletonMap(HostAndPort.fromParts(myConfig.getHost(), port), localTunnel);
        return new UrlFilterWithRedirection(mapping);
      }
    }
    return super.createUrlFilter(processHandler);
  }

  @NotNull
  @Override
  protected ConsoleView createAndAttachConsole(Project project, ProcessHandler processHandler, Executor executor)
    throws ExecutionException {
    final ConsoleView consoleView = super.createAndAttachConsole(project, processHandler, executor);
    Module module = myConfig.getModule();
    // The warning is printed when the module has no manage script, even though django-admin may
    // have been used instead.
    if (DjangoUtil.getManageScript(module).isEmpty())
      consoleView.print("No manage.py file specified in Settings->Django Support\n",
                        ConsoleViewContentType.ERROR_OUTPUT);
    return consoleView;
  }

  private boolean needNoReload() {
    // For App Engine modules this returns false, so runserver never gets --noreload there; the
    // custom-command check above also tests isRunNoReload() directly.
    if (AppEngineFacet.isPresent(myConfig.getModule())) { // never --noreload for App Engine modules
      return false;
    }
    return myConfig.isRunNoReload();
  }

  @Override
  protected @NotNull ProcessHandler startProcess(PythonProcessStarter processStarter, CommandLinePatcher... patchers)
    throws ExecutionException {
    final ProcessHandler processHandler = super.startProcess(processStarter, patchers);
    // "development server" is the output text that triggers the browser, matched in lowercase by
    // addRunBrowserListener.
    addRunBrowserListener(processHandler, myConfig.getBrowserUrl(), "development server", myConfig,
                          myConfig.isLaunchJavascriptDebugger());
    return processHandler;
  }

  @Override
  protected @NotNull ProcessHandler startProcess(@NotNull PythonScriptTargetedCommandLineBuilder builder) throws ExecutionException {
    final ProcessHandler processHandler = super.startProcess(builder);
    addRunBrowserListener(processHandler, myConfig.getBrowserUrl(), "development server", myConfig,
                          myConfig.isLaunchJavascriptDebugger());
    return processHandler;
  }

  public static void addRunBrowserListener(final ProcessHandler processHandler,
                                           final String url,
                                           final String signature,
                                           final RunConfiguration runConfiguration,
                                           final boolean launchJavascriptDebugger) {
    // When the debugger is requested and the starter reports success, that call handles the URL
    // and no browser listener is added.
    if (launchJavascriptDebugger && JavaScriptDebuggerStarter.Util.start(runConfiguration, url)) {
      return;
    }
    if (!StringUtil.isEmpty(url)) {
      // The flag makes the browser open at most once, on the first output chunk containing the
      // signature, even if the server prints it again after a reload.
      final Ref<Boolean> browserStarted = Ref.create(false);
      processHandler.addProcessListener(new ProcessAdapter() {
        @Override
        public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
          if (browserStarted.get()) return;

          // The text is lowercased before matching, so the signature must itself be lowercase to
          // ever match.
          String text = StringUtil.toLowerCase(event.getText());

          if (text.contains(signature)) {
            browserStarted.set(true);
            BrowserUtil.browse(url);
          }
        }
      });
    }
  }
}
