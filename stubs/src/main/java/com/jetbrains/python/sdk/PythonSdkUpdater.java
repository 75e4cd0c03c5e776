// Stand-in for the host Python plug-in's PythonSdkUpdater: refreshes what the IDE knows of an SDK (nothing is cached
// here, so there is nothing to refresh).
package com.jetbrains.python.sdk;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

public final class PythonSdkUpdater {
  private PythonSdkUpdater() {
  }

  public static void scheduleUpdate(Sdk sdk, Project project) {
  }

  public static boolean updateVersionAndPathsSynchronouslyAndScheduleRemaining(Sdk sdk, Project project) {
    System.out.println("PythonSdkUpdater: updating " + sdk.getName());
    return true;
  }
}
