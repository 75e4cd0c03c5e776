// Stand-in for the IDE host's BaseOSProcessHandler: the handler of a started OS process.
package com.intellij.execution.process;

public abstract class BaseOSProcessHandler extends ProcessHandler {
  public abstract Process getProcess();

  public abstract String getCommandLine();
}
