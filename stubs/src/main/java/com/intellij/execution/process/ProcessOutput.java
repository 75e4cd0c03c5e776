// Stand-in for the IDE host's ProcessOutput: a process's collected output and exit code.
package com.intellij.execution.process;

public class ProcessOutput {
  private final StringBuilder myStdout = new StringBuilder();
  private final StringBuilder myStderr = new StringBuilder();
  private int myExitCode;

  public ProcessOutput() {
  }

  /**
   * Drops the timeout and cancelled flags, which the host's ProcessOutput keeps and reports.
   */
  public ProcessOutput(String stdout, String stderr, int exitCode, boolean timeout, boolean cancelled) {
    myStdout.append(stdout);
    myStderr.append(stderr);
    myExitCode = exitCode;
  }

  public void appendStdout(String text) { myStdout.append(text); }

  public void appendStderr(String text) { myStderr.append(text); }

  public String getStdout() { return myStdout.toString(); }

  public String getStderr() { return myStderr.toString(); }

  public int getExitCode() { return myExitCode; }

  public void setExitCode(int exitCode) { myExitCode = exitCode; }
}
