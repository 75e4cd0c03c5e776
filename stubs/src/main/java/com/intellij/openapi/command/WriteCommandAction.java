// Stand-in for the IDE host's WriteCommandAction: runs the command at once.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;
import com.intellij.util.ThrowableRunnable;

public class WriteCommandAction {
  public static void runWriteCommandAction(Project project, Runnable action) {
    action.run();
  }

  public static Builder writeCommandAction(Project project) {
    return new Builder();
  }

  public static class Builder {
    public Builder withName(String name) {
      return this;
    }

    public <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
      action.run();
    }
  }
}
