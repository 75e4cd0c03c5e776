// Stand-in for the Docker plug-in's DockerCloudType: the server type of Docker servers.
package com.intellij.docker;

import com.intellij.remoteServer.ServerType;

public final class DockerCloudType extends ServerType<DockerCloudConfiguration> {
  private static final DockerCloudType INSTANCE = new DockerCloudType();

  private DockerCloudType() {
    super("docker");
  }

  public static DockerCloudType getInstance() {
    return INSTANCE;
  }

  @Override
  public DockerCloudConfiguration createDefaultConfiguration() {
    return new DockerCloudConfiguration();
  }
}
