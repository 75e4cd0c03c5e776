// Stand-in for the host Python plug-in's PythonSdkUpdater: refreshes an SDK's version and paths (the stand-in
// reports the request).
package com.jetbrains.python.sdk;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

public final class PythonSdkUpdater {
  private PythonSdkUpdater() {
  }

  public static boolean updateVersionAndPathsSynchronouslyAndScheduleRemaining(Sdk sdk, Project project) {
    System.out.println("PythonSdkUpdater: updating " + sdk.getName());
    return true;
  }
}
