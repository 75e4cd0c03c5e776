// Stand-in for the IDE host's ProgressManager: a task runs at once, on the calling thread.
package com.intellij.openapi.progress;

public class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();

  /** Nothing is ever cancelled here. */
  public static void checkCanceled() {
  }

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  public void run(Task task) {
    task.run(new EmptyProgressIndicator());
  }

  public void runProcessWithProgressAsynchronously(Task.Backgroundable task, ProgressIndicator indicator) {
    task.run(indicator);
  }
}
