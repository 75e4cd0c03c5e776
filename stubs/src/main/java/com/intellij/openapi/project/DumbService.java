// Stand-in for the IDE host's DumbService: the stand-in builds no indexes, so a project is never in dumb mode.
package com.intellij.openapi.project;

public class DumbService {
  private DumbService() {
  }

  public static DumbService getInstance(Project project) {
    return new DumbService();
  }

  public static boolean isDumb(Project project) {
    return false;
  }

  public boolean isDumb() {
    return false;
  }

  public void runWhenSmart(Runnable runnable) {
    runnable.run();
  }
}
