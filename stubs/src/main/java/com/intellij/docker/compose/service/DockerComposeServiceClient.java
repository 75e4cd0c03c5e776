// Stand-in for the Docker plug-in's DockerComposeServiceClient: the Compose commands of a Docker server.
package com.intellij.docker.compose.service;

import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceUpCmd;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;

public final class DockerComposeServiceClient {
  private DockerComposeServiceClient() {
  }

  /**
   * Ignores the runtime here; the plug-in's client runs commands through it.
   */
  public static DockerComposeServiceClient getInstance(RemoteDockerRuntime runtime) {
    return new DockerComposeServiceClient();
  }

  public ComposeServiceUpCmd upServicesCmd() {
    return new ComposeServiceUpCmd();
  }

  public ComposeServiceRunCmd runServiceCmd() {
    return new ComposeServiceRunCmd();
  }
}
