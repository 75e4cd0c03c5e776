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

public class PythonTask {
  private final Module myModule;
  private final String myTitle;
  private final Sdk mySdk;
  private PythonHelper myHelper;
  private String myRunnerScript;
  private String myWorkingDirectory;
  private List<String> myParameters = new ArrayList<>();

  public PythonTask(Module module, String title, Sdk sdk) {
    myModule = module;
    myTitle = title;
    mySdk = sdk;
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
