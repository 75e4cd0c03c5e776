// Stand-in for the IDE host's RunContentManager: the run tabs open in a project.
package com.intellij.execution.ui;

import com.intellij.execution.Executor;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RunContentManager {
  private final List<RunContentDescriptor> myDescriptors = new CopyOnWriteArrayList<>();

  public static RunContentManager getInstance(Project project) {
    return project.getService(RunContentManager.class);
  }

  /**
   * Only lists the descriptor; the IDE also opens a tool window tab.
   */
  public void showRunContent(Executor executor, RunContentDescriptor descriptor) {
    myDescriptors.add(descriptor);
  }

  public boolean removeRunContent(Executor executor, RunContentDescriptor descriptor) {
    return myDescriptors.remove(descriptor);
  }

  public List<RunContentDescriptor> getAllDescriptors() {
    return myDescriptors;
  }
}
