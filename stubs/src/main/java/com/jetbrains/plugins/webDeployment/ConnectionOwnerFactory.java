// Stand-in for the web-deployment plug-in's ConnectionOwnerFactory: only what this plug-in calls.
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.project.Project;

public final class ConnectionOwnerFactory {
  private ConnectionOwnerFactory() {
  }

  public static Object createConnectionOwner(Project project) {
    return project;
  }
}
