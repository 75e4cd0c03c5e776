// Stand-in for the IDE host's XDebugSession: a debugging session and the run tab it shows in.
package com.intellij.xdebugger;

import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

public interface XDebugSession {
  Project getProject();

  RunContentDescriptor getRunContentDescriptor();

  XDebugProcess getDebugProcess();

  void stop();
}
