// Stand-in for the IDE host's RunOnceUtil: a task run once per project and id (remembered while the program runs).
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;
import java.util.HashSet;
import java.util.Set;

public final class RunOnceUtil {
  private static final Set<String> ourDone = new HashSet<>();

  private RunOnceUtil() {
  }

  public static synchronized boolean runOnceForProject(Project project, String id, Runnable task) {
    if (!ourDone.add(project.getBasePath() + "#" + id)) return false;
    task.run();
    return true;
  }
}
