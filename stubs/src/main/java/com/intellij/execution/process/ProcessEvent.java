// Stand-in for the IDE host's ProcessEvent.
package com.intellij.execution.process;

public class ProcessEvent {
  private final ProcessHandler mySource;
  private final String myText;
  private final int myExitCode;

  public ProcessEvent(ProcessHandler source, String text, int exitCode) {
    mySource = source;
    myText = text;
    myExitCode = exitCode;
  }

  public ProcessHandler getProcessHandler() { return mySource; }

  public String getText() { return myText; }

  public int getExitCode() { return myExitCode; }
}
