// Stand-in for the IDE host's ProcessEvent: text or exit code from a process handler.
package com.intellij.execution.process;

public class ProcessEvent {
  private final ProcessHandler myHandler;
  private final String myText;
  private final int myExitCode;

  public ProcessEvent(ProcessHandler handler, String text) {
    this(handler, text, 0);
  }

  public ProcessEvent(ProcessHandler handler, int exitCode) {
    this(handler, null, exitCode);
  }

  public ProcessEvent(ProcessHandler handler, String text, int exitCode) {
    myHandler = handler;
    myText = text;
    myExitCode = exitCode;
  }

  public ProcessHandler getProcessHandler() { return myHandler; }
  public String getText() { return myText; }
  public int getExitCode() { return myExitCode; }
}
