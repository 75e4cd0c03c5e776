/*
 * Builds and launches a Django development or test server process for a run configuration and sets
 * up its console and browser behaviour. The constructor puts DJANGO_SETTINGS_MODULE into the
 * configuration's environment when needed. buildCommandLineParameters then assembles the working
 * directory, interpreter options, management script, server command, address and extra options.
 * doCreateProcess adjusts the environment before the process starts, and startProcess attaches a
 * listener that opens the browser once the server prints its start signature. needNoReload drives
 * both the --noreload flag and whether multiprocess debugging is reported.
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
import com.jetbrains.python.run.PythonProcessRunner;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class DjangoServerRunCommandLineState extends PythonCommandLineState {
  private final DjangoServerRunConfiguration myConfig;
  private static final String COMMAND_RUNSERVER = "runserver";
  @SuppressWarnings("SpellCheckingInspection")
  private static final String COMMAND_TESTSERVER = "testserver";
  private static final String COMMAND_RUNCONCURRENTSERVER = "runconcurrentserver";

  private static final String OPTION_NO_RELOAD = "--noreload";
  private static final String OPTION_ADDRPORT = "--addrport";
  /**
   * Used when only a host is configured, and as the tunnel port for remote processes when no port
   * is set.
   */
  private static final int DEFAULT_DJANGO_SERVER_PORT = 8000;

  public DjangoServerRunCommandLineState(DjangoServerRunConfiguration config, ExecutionEnvironment environment) {
    super(config, environment);
    myConfig = config;

    // Settings are only added when a module exists, and only if neither the configuration's
    // variables nor the IDE process's own environment already define DJANGO_SETTINGS_MODULE, so an
    // existing value from either source is never overridden.
    Module module = myConfig.getModule();
    if (module != null) {
      Map<String, String> env = myConfig.getEnvs();
      if (!env.containsKey("DJANGO_SETTINGS_MODULE") &&
          !System.getenv().containsKey("DJANGO_SETTINGS_MODULE")) {
        DjangoUtil.addDjangoSettingsToEnv(module, myConfig.getEnvs(), false);
      }
    }
  }

  /**
   * The result of fixEnvsIfNeeded, computed from the Windows 10 flag, the command line's
   * environment and the system environment, replaces the environment before the process is created
   * with Ctrl+C handling.
   */
  @Override
  protected ProcessHandler doCreateProcess(GeneralCommandLine commandLine) throws ExecutionException {
    // adjust the environment for Windows 10 and newer when needed
    commandLine.withEnvironment(
      DjangoRunnerUtilsKt.fixEnvsIfNeeded(SystemInfo.isWin10OrNewer, commandLine.getEnvironment(), System.getenv())
    );
    return PythonProcessRunner.createProcessHandlingCtrlC(commandLine);
  }

  @Override
  protected void buildCommandLineParameters(GeneralCommandLine commandLine) {
    Module module = myConfig.getModule();
    String workingDirectory = myConfig.getWorkingDirectory();
    // An empty or null working directory falls back to the module's project root.
    if (StringUtil.isEmpty(workingDirectory)) {
      commandLine.setWorkDirectory(DjangoUtil.getProjectRoot(module));
    }
    else {
      commandLine.setWorkDirectory(myConfig.getWorkingDirectory());
    }
    final ParametersList params = commandLine.getParametersList();
    final ParametersList parametersList = commandLine.getParametersList();
    // Interpreter options go into the "Exe Options" group and everything else into the "Script"
    // group; the asserts require both groups to already exist on the command line.
    final ParamsGroup exe_options = parametersList.getParamsGroup("Exe Options");
    assert exe_options != null;
    String interpOptions = myConfig.getInterpreterOptions();
    exe_options.addParametersString(interpOptions);

    final ParamsGroup scriptParams = params.getParamsGroup("Script");
    assert scriptParams != null;
    // Script choice order: a buildout runner script first, then the configured manage script, then
    // django-admin found from the interpreter path when the manage script setting is empty.
    String runnerScript = DjangoUtil.getBuildoutRunnerScript(module);
    if (runnerScript != null) {
      scriptParams.addParameter(runnerScript);
    }
    else {
      String manageScript = DjangoUtil.getManageScript(module);
      if (manageScript.isEmpty()) {
        manageScript = DjangoUtil.getDjangoAdmin(myConfig.getInterpreterPath());
      }
      if (manageScript != null)
        scriptParams.addParameter(manageScript);
    }

    // With a custom command, --noreload is added when the command is runserver or
    // runconcurrentserver and needNoReload holds, or whenever the user chose no reload, which
    // applies to any command and bypasses the App Engine check.
    if (myConfig.isUseCustomRunCommand()) {
      scriptParams.addParameter(myConfig.getCustomRunCommand());
      if (isRunServerCommand() && needNoReload() || myConfig.isRunNoReload()) {
        scriptParams.addParameter(OPTION_NO_RELOAD);
      }
    }
    else {
      // testserver never gets --noreload here.
      if (!myConfig.isRunTestServer()) {
        scriptParams.addParameter(COMMAND_RUNSERVER);
        if (needNoReload()) {
          scriptParams.addParameter(OPTION_NO_RELOAD);
        }
      }
      else {
        scriptParams.addParameter(COMMAND_TESTSERVER);
      }
    }

    Integer port = myConfig.getPort();
    String portString = null;
    if (port != null) {
      portString = Integer.toString(port);
    }
    String host = myConfig.getHost();
    if (!StringUtil.isEmptyOrSpaces(host)) {
      if (portString == null) {
        portString = Integer.toString(DEFAULT_DJANGO_SERVER_PORT);
      }
      portString = host + ":" + portString;
    }
    if (portString != null) {
      // testserver takes the address after --addrport, while runserver takes it as a plain
      // positional argument.
      if (myConfig.isRunTestServer())
        scriptParams.addParameter(OPTION_ADDRPORT);
      scriptParams.addParameter(portString);
    }
    // Additional options are split as a parameter string and appended last, after the address.
    String options = myConfig.getAdditionalOptions();
    if (!StringUtil.isEmptyOrSpaces(options)) {
      scriptParams.addParametersString(options);
    }
  }

  /**
   * Exact string comparison, so a custom command with extra words or spaces is not treated as a
   * server command.
   */
  private boolean isRunServerCommand() {
    final String command = myConfig.getCustomRunCommand();
    return COMMAND_RUNSERVER.equals(command) || COMMAND_RUNCONCURRENTSERVER.equals(command);
  }

  @NotNull
  @Override
  protected UrlFilter createUrlFilter(ProcessHandler processHandler) {
    // Only remote handlers with a configured host get redirection. The host and port (8000 when
    // unset) are mapped to the local tunnel endpoint so console links point at a reachable
    // address. Without a tunnel, the parent's filter is used.
    if (processHandler instanceof RemoteProcessControl && myConfig.getHost() != null) {
      final Integer port = myConfig.getPort() != null ? myConfig.getPort() : DEFAULT_DJANGO_SERVER_PORT;
      final HostAndPort local = ((RemoteProcessControl)processHandler).getLocalTunnel(port);
      if (local != null) {
        final UrlFilterWithRedirection filter = new UrlFilterWithRedirection(Collections.<HostAndPort, HostAndPort>singletonMap(HostAndPort
                                                                                                          .fromParts(myConfig.getHost(),
                                                                                                                     port), local));
        return filter;
      }
    }
    final UrlFilter filter = super.createUrlFilter(processHandler);
    return filter;
  }

  @Override
  protected @NotNull ConsoleView createAndAttachConsole(Project project, ProcessHandler processHandler, Executor executor)
    throws ExecutionException {
    final ConsoleView consoleView = super.createAndAttachConsole(project, processHandler, executor);
    // Warnings go to the already attached console: Django 1.3 on Unix without no-reload mode, and
    // an empty manage script setting.
    if (myConfig.isDjango13OnUnix() && !myConfig.isRunNoReload())
      consoleView.print("Starting server with Django 1.3 is only possible in --noreload mode.\n" +
                        "To fix that, please, apply patch to your Django installation: http://code.djangoproject.com/changeset/15911\n",
                        ConsoleViewContentType.ERROR_OUTPUT);
    final String manageScript = DjangoUtil.getManageScript(myConfig.getModule());
    if (manageScript.isEmpty()) {
      consoleView.print("No manage.py file specified in Settings->Django Support\n", ConsoleViewContentType.ERROR_OUTPUT);
    }
    return consoleView;
  }

  /**
   * App Engine modules never need --noreload from this check. Otherwise it is needed when the user
   * chose no reload or the project is Django 1.3 on Unix.
   */
  private boolean needNoReload() {
    if (AppEngineFacet.isPresent(myConfig.getModule()))
      return false;
    return myConfig.isRunNoReload() || myConfig.isDjango13OnUnix();
  }

  @Override
  public boolean isMultiprocessDebug() {
    // Multiprocess debugging is reported whenever needNoReload does not ask for --noreload, so the
    // reloader may run the server in a child process.
    return !needNoReload();
  }

  @Override
  protected @NotNull ProcessHandler startProcess(PythonProcessStarter processStarter, CommandLinePatcher... patchers) throws ExecutionException {
    // The browser listener is attached to the handler that the parent's startProcess returned.
    ProcessHandler handler = super.startProcess(processStarter, patchers);
    addRunBrowserListener(handler, myConfig.getBrowserUrl(), "development server", myConfig, myConfig.isLaunchJavascriptDebugger());
    return handler;
  }

  /**
   * Common runner for both server configurations
   *
   * @param handler                   Process handler
   * @param url                       URL to go when the server is started
   * @param signature                 Server signature: substring in server output after which it is considered started
   * @param runConfiguration          Current run configuration
   * @param isLaunchJavascriptDebuger Automatically starts JavaScript debugger
   */
  public static void addRunBrowserListener(final ProcessHandler handler, final String url,
                                           final String signature, final RunConfiguration runConfiguration, boolean isLaunchJavascriptDebuger) {
    // When the JavaScript debugger is requested and start returns true, no browser listener is
    // added.
    if (isLaunchJavascriptDebuger && JavaScriptDebuggerStarter.Util.start(runConfiguration, url))
      return;
    if (!StringUtil.isEmpty(url)) {
      // The Ref flag makes the browser open at most once. Each output chunk is lowercased before
      // the substring test, so only a lowercase signature such as "development server" can match.
      // With an empty url, no listener is attached.
      final Ref<Boolean> isBrowserStarted = new Ref<>(false);
      handler.addProcessListener(new ProcessAdapter() {
        @Override
        public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
          if (isBrowserStarted.get()) return;
          if (event.getText().toLowerCase().contains(signature)) {
            isBrowserStarted.set(true);
            BrowserUtil.browse(url);
          }
        }
      });
    }
  }
}
