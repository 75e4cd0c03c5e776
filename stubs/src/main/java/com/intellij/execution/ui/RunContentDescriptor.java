// Stand-in for the IDE host's RunContentDescriptor: the tab of a run (its console, process handler and name).
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

public class RunContentDescriptor {
  private final ExecutionConsole myConsole;
  private final ProcessHandler myHandler;
  private final String myName;

  public RunContentDescriptor(ExecutionConsole console, ProcessHandler handler, String name) {
    myConsole = console;
    myHandler = handler;
    myName = name;
  }

  public ExecutionConsole getExecutionConsole() { return myConsole; }
  public ProcessHandler getProcessHandler() { return myHandler; }
  public String getDisplayName() { return myName; }
}
