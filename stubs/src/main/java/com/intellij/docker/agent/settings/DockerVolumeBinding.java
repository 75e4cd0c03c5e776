// Stand-in for the Docker plug-in's DockerVolumeBinding: a host path bound to a container path.
package com.intellij.docker.agent.settings;

public interface DockerVolumeBinding {
  String getHostPath();

  String getContainerPath();
}
