/*
 * Builds and starts the command line that runs the SDK's dev_appserver.py for a module with an App
 * Engine facet. It sets the working directory, adds interpreter options, then the script path,
 * port, host, user options and a trailing "." when needed. The process handler comes from the
 * Ctrl-C aware runner. After the base class starts it, a browser listener is attached using the
 * configuration's URL and JavaScript debugger flag.
 */
package com.jetbrains.appengine.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.django.run.DjangoServerRunCommandLineState;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.run.CommandLinePatcher;
import com.jetbrains.python.run.PythonCommandLineState;
import com.jetbrains.python.run.PythonProcessRunner;

import org.jetbrains.annotations.NotNull;

public class AppEngineServerRunCommandLineState extends PythonCommandLineState {
  private final AppEngineServerRunConfiguration myConfig;

  public AppEngineServerRunCommandLineState(AppEngineServerRunConfiguration runConfiguration, ExecutionEnvironment env) {
    super(runConfiguration, env);
    myConfig = runConfiguration;
  }

  @Override
  protected void buildCommandLineParameters(GeneralCommandLine commandLine) {
    Module module = myConfig.getModule();
    // Without a module or facet configuration the method returns early, so no script or options
    // are added to the command line.
    if (module == null) return;
    AppEngineFacetConfiguration config = AppEngineFacet.getConfig(module);
    if (config == null) return;

    final String workDir = myConfig.getWorkingDirectory();
    // A blank working directory in the run configuration falls back to the facet's project root.
    if (!StringUtil.isEmpty(workDir)) {
      commandLine.setWorkDirectory(workDir);
    } else {
      commandLine.setWorkDirectory(config.getProjectRoot());
    }
    final ParametersList params = commandLine.getParametersList();

    // This is the same list as params; both come from getParametersList on the same command line.
    ParametersList parametersList = commandLine.getParametersList();
    ParamsGroup exe_options = parametersList.getParamsGroup("Exe Options");
    // The "Exe Options" and "Script" groups are expected to exist already; the asserts only check
    // that.
    assert exe_options != null;
    exe_options.addParametersString(myConfig.getInterpreterOptions());

    ParamsGroup script_parameters = params.getParamsGroup("Script");
    assert script_parameters != null;
    String startScriptName = "dev_appserver.py";
    // The script path is the facet's SDK folder joined with dev_appserver.py in system-independent
    // form.
    final String scriptPath = VirtualFileUtil.buildSystemIndependentPath(config.getSdkFolder(), startScriptName);
    script_parameters.addParameter(scriptPath);


    final Integer port = myConfig.getPort();
    // A null port adds no --port flag at all.
    if (port != null) {
      script_parameters.addParameter("--port");
      script_parameters.addParameter(Integer.toString(port));
    }
    final String host = myConfig.getHost();
    // A host that is blank or only spaces is left out.
    if (host != null && !StringUtil.isEmptyOrSpaces(host)) {
      script_parameters.addParameter("--host");
      script_parameters.addParameter(host);
    }
    final String additionalOptions = myConfig.getAdditionalOptions();
    boolean addDotParam = true;
    // The "." argument is added only if every token in the additional options starts with "--".
    // For "--debug --clear_datastore" the dot is appended; for "--debug myapp" the token "myapp"
    // clears the flag, so no dot is added.
    if(!StringUtil.isEmptyOrSpaces(additionalOptions)) { 
      for (String s : ParametersList.parse(additionalOptions)) {
        if (!s.startsWith("--") || ".".equals(s)) addDotParam = false;
      }
      script_parameters.addParametersString(additionalOptions);
    }
    if(addDotParam) script_parameters.addParameter(".");

  }

  @Override
  protected ProcessHandler doCreateProcess(GeneralCommandLine commandLine) throws ExecutionException {
    return PythonProcessRunner.createProcessHandlingCtrlC(commandLine);
  }

  @Override
  @NotNull
  protected ProcessHandler startProcess(PythonProcessStarter processStarter, CommandLinePatcher... patchers) throws ExecutionException {
    ProcessHandler processHandler = super.startProcess(processStarter, patchers);
    // The handler that is returned is the one the base class created, with the browser listener
    // added to it.
    DjangoServerRunCommandLineState.addRunBrowserListener(processHandler, myConfig.getBrowserUrl(), "starting module", myConfig,
                                                          myConfig.isLaunchJavascriptDebugger());
    return processHandler;
  }
}
