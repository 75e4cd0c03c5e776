// Stand-in for the Docker plug-in's DockerAgentBuildImageConfig: an image to build from a Dockerfile archive.
package com.intellij.docker.remote.run.runtime;

import java.io.File;

public class DockerAgentBuildImageConfig {
  private final String myImageName;
  private final File myArchive;

  /**
   * The removeIntermediateContainers flag is ignored in this stub; the plug-in passes it to the
   * image build.
   */
  public DockerAgentBuildImageConfig(String imageName, File archive, boolean removeIntermediateContainers) {
    myImageName = imageName;
    myArchive = archive;
  }

  @Override
  public String toString() {
    return "build " + myImageName + " from " + myArchive;
  }
}
