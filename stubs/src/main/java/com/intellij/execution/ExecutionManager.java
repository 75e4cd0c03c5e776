// Stand-in for the IDE host's ExecutionManager: only what this plug-in calls (the stand-in keeps no run contents,
// so no process is listed as running).
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;

public class ExecutionManager {
  public static final com.intellij.util.messages.Topic<ExecutionListener> EXECUTION_TOPIC =
    new com.intellij.util.messages.Topic<>("ExecutionManager", ExecutionListener.class);

  public ExecutionManager(Project project) {
  }

  public static ExecutionManager getInstance(Project project) {
    return project.getService(ExecutionManager.class);
  }

  public ProcessHandler[] getRunningProcesses() {
    return new ProcessHandler[0];
  }
}
