// Stand-in for the IDE host's ProjectUtil: only what this plug-in calls.
package com.intellij.openapi.project;

public final class ProjectUtil {
  private ProjectUtil() {
  }

  /** Whether notifications are held back (never, here). */
  public static boolean isNotificationSilentMode(Project project) {
    return false;
  }
}
