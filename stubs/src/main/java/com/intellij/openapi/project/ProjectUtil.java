// Stand-in for the IDE host's ProjectUtil: only what this plug-in calls.
package com.intellij.openapi.project;

public final class ProjectUtil {
  private ProjectUtil() {
  }

  /** The project's base folder. */
  public static com.intellij.openapi.vfs.VirtualFile guessProjectDir(Project project) {
    return project.getBaseDir();
  }

  /** The one module spans the project folder. */
  public static com.intellij.openapi.vfs.VirtualFile guessModuleDir(com.intellij.openapi.module.Module module) {
    return module.getProject().getBaseDir();
  }

  /** Whether notifications are held back (never, here). */
  public static boolean isNotificationSilentMode(Project project) {
    return false;
  }
}
