// Stand-in for the IDE host's CapturingProcessRunner: runs a started process to its end and collects its output.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public class CapturingProcessRunner {
  private final ProcessHandler myHandler;

  public CapturingProcessRunner(ProcessHandler handler) {
    myHandler = handler;
  }

  public ProcessOutput runProcess() {
    ProcessOutput output = new ProcessOutput();
    myHandler.addProcessListener(new CapturingProcessAdapter(output));
    myHandler.startNotify();
    myHandler.waitFor();
    Integer exitCode = myHandler.getExitCode();
    output.setExitCode(exitCode == null ? -1 : exitCode);
    return output;
  }
}
