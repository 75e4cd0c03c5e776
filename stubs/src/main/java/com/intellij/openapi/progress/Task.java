// Stand-in for the IDE host's Task: a queued background task runs at once, on the queuing thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
  protected Task(Project project, String title) {
  }

  public abstract void run(ProgressIndicator indicator);

  public abstract static class Backgroundable extends Task {
    /**
     * canBeCancelled is ignored; nothing here cancels.
     */
    public Backgroundable(Project project, String title, boolean canBeCancelled) {
      super(project, title);
    }

    public Backgroundable(Project project, String title) {
      super(project, title);
    }

    public void queue() {
      run(new EmptyProgressIndicator());
    }
  }

  public abstract static class Modal extends Task {
    public Modal(Project project, String title, boolean canBeCancelled) {
      super(project, title);
    }
  }
}
