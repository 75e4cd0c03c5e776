// Stand-in for the Docker plug-in's DockerVolumesFrom: the volumes of another container to mount.
package com.intellij.docker.agent.settings;

public interface DockerVolumesFrom {
  String getContainerId();

  boolean isReadOnly();
}
