// Stand-in for the Docker plug-in's DockerVolumeBindingConfigurable: a bound host path as a local path.
package com.intellij.docker.settings;

import com.intellij.remoteServer.configuration.RemoteServer;

public final class DockerVolumeBindingConfigurable {
  private DockerVolumeBindingConfigurable() {
  }

  public static String toLocalPath(RemoteServer<?> server, String hostPath) {
    return hostPath;
  }
}
