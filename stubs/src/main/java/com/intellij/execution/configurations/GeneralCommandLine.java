// Stand-in for the IDE host's GeneralCommandLine: an executable, its parameters, a working directory and
// environment, started as a real process.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneralCommandLine extends com.intellij.openapi.util.UserDataHolderBase {
  private String myExePath;
  private final ParametersList myParameters = new ParametersList();
  private File myWorkDirectory;
  private final Map<String, String> myEnvironment = new HashMap<>();

  public GeneralCommandLine(String... command) {
    this(Arrays.asList(command));
  }

  public GeneralCommandLine(List<String> command) {
    if (!command.isEmpty()) {
      myExePath = command.get(0);
      myParameters.addAll(command.subList(1, command.size()));
    }
  }

  public String getExePath() { return myExePath; }

  public void setExePath(String exePath) { myExePath = exePath; }

  public ParametersList getParametersList() { return myParameters; }

  public File getWorkDirectory() { return myWorkDirectory; }

  public void setWorkDirectory(String path) { myWorkDirectory = path == null ? null : new File(path); }

  public void setWorkDirectory(File directory) { myWorkDirectory = directory; }

  public GeneralCommandLine withParameters(String... parameters) {
    myParameters.addAll(parameters);
    return this;
  }

  public void addParameter(String parameter) {
    myParameters.add(parameter);
  }

  public void addParameters(List<String> parameters) {
    myParameters.addAll(parameters);
  }

  public GeneralCommandLine withWorkDirectory(String path) {
    setWorkDirectory(path);
    return this;
  }

  public Map<String, String> getEnvironment() { return myEnvironment; }

  public GeneralCommandLine withEnvironment(Map<String, String> environment) {
    myEnvironment.putAll(environment);
    return this;
  }

  public GeneralCommandLine withEnvironment(String key, String value) {
    myEnvironment.put(key, value);
    return this;
  }

  public List<String> getCommandLineList(String exeName) {
    List<String> result = new ArrayList<>();
    result.add(exeName != null ? exeName : myExePath);
    result.addAll(myParameters.getList());
    return result;
  }

  /**
   * This joins the raw parts with spaces, while the host's version quotes parts that hold spaces,
   * so a path with a space reads as two words here.
   */
  public String getCommandLineString() {
    return String.join(" ", getCommandLineList(null));
  }

  /**
   * This starts at once with no checks; the host first throws an ExecutionException when no
   * executable is set or the working directory does not exist.
   */
  public Process createProcess() throws ExecutionException {
    ProcessBuilder builder = new ProcessBuilder(getCommandLineList(null));
    if (myWorkDirectory != null) builder.directory(myWorkDirectory);
    builder.environment().putAll(myEnvironment);
    try {
      return builder.start();
    }
    catch (IOException e) {
      throw new com.intellij.execution.process.ProcessNotCreatedException(e.getMessage(), e, this);
    }
  }
}
