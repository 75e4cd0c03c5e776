// Stand-in for the host Python plug-in's PyExecutionException: a packaging command failed.
package com.jetbrains.python.packaging;

import com.intellij.execution.ExecutionException;
import java.util.List;

public class PyExecutionException extends ExecutionException {
  private final String myCommand;
  private final List<String> myArgs;

  public PyExecutionException(String message, String command, List<String> args) {
    super(message);
    myCommand = command;
    myArgs = args;
  }

  public String getCommand() { return myCommand; }
  public List<String> getArgs() { return myArgs; }
}
