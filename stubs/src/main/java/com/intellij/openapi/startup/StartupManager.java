// Stand-in for the IDE host's StartupManager: work to do once a project is initialized (the stand-in's projects are
// initialized when opened, so it runs at once).
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

public class StartupManager {
  private StartupManager() {
  }

  public static StartupManager getInstance(Project project) {
    return new StartupManager();
  }

  public void runWhenProjectIsInitialized(Runnable runnable) {
    runnable.run();
  }
}
