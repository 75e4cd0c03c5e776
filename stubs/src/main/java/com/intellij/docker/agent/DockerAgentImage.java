// Stand-in for the Docker plug-in's DockerAgentImage: an image as the engine lists it.
package com.intellij.docker.agent;

import java.util.List;

public interface DockerAgentImage {
  String getImageId();

  List<String> getImageRepoTags();
}
