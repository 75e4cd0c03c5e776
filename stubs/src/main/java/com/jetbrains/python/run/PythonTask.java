// Stand-in for the host Python plug-in's PythonTask: runs a helper or a script with a module's interpreter and waits
// for it; a failing run throws with its output.
package com.jetbrains.python.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.PythonHelper;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PythonTask {
  protected final Module myModule;
  private final String myTitle;
  protected final Sdk mySdk;
  private PythonHelper myHelper;
  private String myRunnerScript;
  private String myWorkingDirectory;
  private List<String> myParameters = new ArrayList<>();

  public PythonTask(Module module, String title, Sdk sdk) {
    myModule = module;
    myTitle = title;
    mySdk = sdk;
  }

  public PythonTask(Module module, String title) throws ExecutionException {
    this(module, title, com.jetbrains.python.sdk.PythonSdkType.findPythonSdk(module));
    if (mySdk == null) throw new ExecutionException("No Python interpreter for module " + module.getName());
  }

  private Runnable myAfterCompletion;

  /**
   * The help id is dropped in this stub; the plug-in's task keeps it for its failure dialog.
   */
  public void setHelpId(String helpId) {
  }

  public void setAfterCompletion(Runnable afterCompletion) {
    myAfterCompletion = afterCompletion;
  }

  /** The extra PYTHONPATH entries (here: none unless a subclass adds them). */
  protected List<String> setupPythonPath() {
    return setupPythonPath(true, true);
  }

  /**
   * Both flags are ignored and the list is always empty, so no module roots reach PYTHONPATH; the
   * plug-in's task adds the module's content and source roots as the flags ask.
   */
  protected List<String> setupPythonPath(boolean addContentRoots, boolean addSourceRoots) {
    return new ArrayList<>();
  }

  /** The interpreter, the helper or script and the parameters, with PYTHONPATH set. */
  public GeneralCommandLine createCommandLine() {
    GeneralCommandLine commandLine = new GeneralCommandLine(mySdk.getHomePath());
    List<String> pythonPath = setupPythonPath();
    if (!pythonPath.isEmpty()) commandLine.getEnvironment().put("PYTHONPATH", String.join(java.io.File.pathSeparator, pythonPath));
    if (myHelper != null) {
      myHelper.addToPythonPath(commandLine.getEnvironment());
      commandLine.getParametersList().add(myHelper.asParamString());
    }
    if (myRunnerScript != null) commandLine.getParametersList().add(myRunnerScript);
    commandLine.getParametersList().addAll(myParameters);
    if (myWorkingDirectory != null) commandLine.setWorkDirectory(myWorkingDirectory);
    return commandLine;
  }

  /** Starts the command line with this environment. */
  public com.intellij.execution.process.ProcessHandler createProcess(Map<String, String> environment) throws ExecutionException {
    GeneralCommandLine commandLine = createCommandLine();
    commandLine.getEnvironment().putAll(environment);
    return new com.intellij.execution.process.OSProcessHandler(commandLine);
  }

  /** Runs the task with its output in the console (here: waits for it), then the after-completion step. */
  public void run(com.intellij.execution.ui.ConsoleView consoleView) throws ExecutionException {
    com.intellij.execution.process.ProcessHandler handler = createProcess(createCommandLine().getEnvironment());
    if (consoleView != null) consoleView.attachToProcess(handler);
    handler.startNotify();
    handler.waitFor();
    if (myAfterCompletion != null) myAfterCompletion.run();
  }

  public void setHelper(PythonHelper helper) {
    myHelper = helper;
  }

  public void setRunnerScript(String runnerScript) {
    myRunnerScript = runnerScript;
  }

  public void setWorkingDirectory(String workingDirectory) {
    myWorkingDirectory = workingDirectory;
  }

  public void setParameters(List<String> parameters) {
    myParameters = new ArrayList<>(parameters);
  }

  public void addParameter(String parameter) {
    myParameters.add(parameter);
  }

  public void addPathParameter(Path path) {
    myParameters.add(path.toString());
  }

  /** Runs the task and gives its output. */
  public String runNoConsole() throws ExecutionException {
    GeneralCommandLine commandLine = new GeneralCommandLine(mySdk.getHomePath());
    if (myHelper != null) {
      myHelper.addToPythonPath(commandLine.getEnvironment());
      commandLine.getParametersList().add(myHelper.asParamString());
    }
    if (myRunnerScript != null) commandLine.getParametersList().add(myRunnerScript);
    commandLine.getParametersList().addAll(myParameters);
    if (myWorkingDirectory != null) commandLine.setWorkDirectory(myWorkingDirectory);
    Process process = commandLine.createProcess();
    try {
      String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8) +
                      new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
      if (process.waitFor() != 0) throw new ExecutionException(myTitle + " failed: " + output);
      return output;
    }
    catch (IOException | InterruptedException e) {
      throw new ExecutionException(myTitle + " failed", e);
    }
  }
}
