// Stand-in for the Docker plug-in's DockerAgentContainer: a container as the engine lists it.
package com.intellij.docker.agent;

import java.util.Map;

public interface DockerAgentContainer {
  String getContainerName();

  String getImageId();

  Map<String, String> getContainerLabels();
}
