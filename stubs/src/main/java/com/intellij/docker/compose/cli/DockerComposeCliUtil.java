// Stand-in for the Docker plug-in's DockerComposeCliUtil: tells the user that docker-compose could not be run.
package com.intellij.docker.compose.cli;

import com.intellij.openapi.project.Project;

public final class DockerComposeCliUtil {
  private DockerComposeCliUtil() {
  }

  /**
   * This stub only prints the message to standard error and ignores the project. The plug-in shows
   * the failure to the user instead.
   */
  public static void notifyDockerComposeExecutionFailed(Project project, Exception e) {
    System.err.println("Docker Compose execution failed: " + e.getMessage());
  }
}
