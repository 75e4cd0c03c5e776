// Stand-in for the IDE host's CapturingProcessAdapter: collects a process's stdout and stderr.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public class CapturingProcessAdapter extends ProcessAdapter {
  private final ProcessOutput myOutput;

  public CapturingProcessAdapter(ProcessOutput output) {
    myOutput = output;
  }

  @Override
  public void onTextAvailable(ProcessEvent event, Key outputType) {
    if (outputType == ProcessOutputTypes.STDOUT) myOutput.appendStdout(event.getText());
    else if (outputType == ProcessOutputTypes.STDERR) myOutput.appendStderr(event.getText());
  }
}
