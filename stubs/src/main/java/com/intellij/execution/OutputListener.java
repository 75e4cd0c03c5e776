// Stand-in for the IDE host's OutputListener: only what this plug-in calls. Collects a process's stdout and stderr.
package com.intellij.execution;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;

public class OutputListener extends ProcessAdapter {
  private final StringBuilder myOut;
  private final StringBuilder myErr;

  public OutputListener(StringBuilder out, StringBuilder err) {
    myOut = out;
    myErr = err;
  }

  @Override
  public void onTextAvailable(ProcessEvent event, Key outputType) {
    (outputType == ProcessOutputTypes.STDERR ? myErr : myOut).append(event.getText());
  }
}
