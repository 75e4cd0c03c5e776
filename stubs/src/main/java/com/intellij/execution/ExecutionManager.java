// Stand-in for the IDE host's ExecutionManager: only what this plug-in calls. The running processes are those the run
// configurations started (the processes of the project's run tabs) that have not ended.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.project.Project;

import java.util.Objects;

public class ExecutionManager {
  public static final com.intellij.util.messages.Topic<ExecutionListener> EXECUTION_TOPIC =
    new com.intellij.util.messages.Topic<>("ExecutionManager", ExecutionListener.class);

  private final Project myProject;

  public ExecutionManager(Project project) {
    myProject = project;
  }

  public static ExecutionManager getInstance(Project project) {
    return project.getService(ExecutionManager.class);
  }

  public ProcessHandler[] getRunningProcesses() {
    return RunContentManager.getInstance(myProject).getAllDescriptors().stream().map(RunContentDescriptor::getProcessHandler)
      .filter(Objects::nonNull).filter(handler -> !handler.isProcessTerminated()).toArray(ProcessHandler[]::new);
  }
}
