// Stand-in for the IDE host's ProcessNotCreatedException: a command line's process could not be started (the command
// line kept).
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

public class ProcessNotCreatedException extends ExecutionException {
  private final GeneralCommandLine myCommandLine;

  public ProcessNotCreatedException(String message, Throwable cause, GeneralCommandLine commandLine) {
    super(message, cause);
    myCommandLine = commandLine;
  }

  public GeneralCommandLine getCommandLine() {
    return myCommandLine;
  }
}
