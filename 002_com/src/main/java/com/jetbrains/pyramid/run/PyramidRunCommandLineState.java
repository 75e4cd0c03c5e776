/*
 * Builds and launches the Python process for a Pyramid server run. Command-line building fills two
 * parameter groups, "Exe Options" and "Script", which must already exist on the command line, as
 * the asserts require. It adds the entry point loader, the quoted config file and the split extra
 * options, and sets the working directory. Environment customization adds the two variables the
 * loader reads. Once the process starts, an output listener opens the configured browser URL.
 */
package com.jetbrains.pyramid.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.run.CommandLinePatcher;
import com.jetbrains.python.run.PythonCommandLineState;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the concrete configuration so its Pyramid getters can be called without casting.
 */
public class PyramidRunCommandLineState extends PythonCommandLineState {
  private final PyramidRunConfiguration myConfig;

  public PyramidRunCommandLineState(PyramidRunConfiguration config, ExecutionEnvironment environment) {
    super(config, environment);
    myConfig = config;
  }

  @Override
  protected void buildCommandLineParameters(GeneralCommandLine commandLine) {
    final ParametersList parametersList = commandLine.getParametersList();
    final ParamsGroup exeOptions = parametersList.getParamsGroup("Exe Options");
    assert exeOptions != null;
    // The options are parsed as a string, so one setting can carry several interpreter flags.
    exeOptions.addParametersString(myConfig.getInterpreterOptions());

    final ParamsGroup scriptParameters = parametersList.getParamsGroup("Script");
    assert scriptParameters != null;
    // The loader goes into the Script group first, so the config file and extra options that
    // follow become its arguments.
    PythonHelper.LOAD_ENTRY_POINT.addToGroup(scriptParameters, commandLine);

    final String myConfigTarget = myConfig.getConfigFile();
    if (myConfigTarget != null) {
      // The quotes keep a path with spaces, such as /my proj/dev.ini, as one argument when the
      // string is parsed.
      scriptParameters.addParametersString("\"" + myConfigTarget + "\"");
    }
    final String additionalOptions = myConfig.getAdditionalOptions();
    if (!StringUtil.isEmptyOrSpaces(additionalOptions)) {
      // The text is split on each single space, so "--reload --verbose" becomes two parameters.
      scriptParameters.addParameters(additionalOptions.split(" "));
    }
    // A blank directory leaves the command line's working directory unchanged.
    if (!StringUtil.isEmptyOrSpaces(myConfig.getWorkingDirectory())) {
      commandLine.setWorkDirectory(myConfig.getWorkingDirectory());
    }
  }

  // Tells the entry point loader which distribution and script to run.
  @Override
  public void customizeEnvironmentVars(Map<String, String> environment, boolean passParentEnvs) {
    super.customizeEnvironmentVars(environment, passParentEnvs);
    environment.put("PYCHARM_EP_DIST", "pyramid");
    environment.put("PYCHARM_EP_NAME", "pserve");
  }

  @Override
  @NotNull
  protected ProcessHandler startProcess(PythonProcessStarter processStarter, CommandLinePatcher... patchers)
    throws ExecutionException {
    final ProcessHandler processHandler = super.startProcess(processStarter, patchers);
    // The server is expected to print "Starting server in" once it is up, and the browser opens
    // only after that.
    addRunBrowserListener(processHandler,  myConfig.getBrowserUrl(), "Starting server in");
    return processHandler;
  }

  // Opens the browser once, when the process output first contains the signature.
  public static void addRunBrowserListener(ProcessHandler processHandler, final String url, final String signature) {
    // A null or empty URL adds no listener at all, so nothing is opened.
    if (!StringUtil.isEmpty(url)) {
      // A Ref holds the flag because the anonymous listener cannot reassign a captured local.
      final Ref<Boolean> browserStarted = new Ref<>(false);
      processHandler.addProcessListener(new ProcessAdapter() {
        @Override
        public void onTextAvailable(@NotNull final ProcessEvent event, @NotNull final Key outputType) {
          if (browserStarted.get()) {
            return;
          }
          if (!event.getText().contains(signature)) {
            return;
          }
          // The flag is set before browsing, so any later output chunk returns early.
          browserStarted.set(true);
          BrowserUtil.browse(url);
        }
      });
    }
  }
}
