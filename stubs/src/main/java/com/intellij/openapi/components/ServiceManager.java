// Stand-in for the IDE host's ServiceManager: only what this plug-in calls.
package com.intellij.openapi.components;

public final class ServiceManager {
  private ServiceManager() {
  }

  public static <T> T getService(com.intellij.openapi.project.Project project, Class<T> serviceClass) {
    return project.getService(serviceClass);
  }

  public static <T> T getService(Class<T> serviceClass) {
    return com.intellij.openapi.application.ApplicationManager.getApplication().getService(serviceClass);
  }
}
