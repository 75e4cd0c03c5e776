// Stand-in for the Docker plug-in's SharedVolume: a volume of a helper container that a Compose service mounts.
package com.intellij.docker.compose.service.commands;

public class SharedVolume {
  private final String myImageName;
  private final String myContainerId;
  private final String myPath;
  private final String myServiceName;

  public SharedVolume(String imageName, String containerId, String path, String serviceName) {
    myImageName = imageName;
    myContainerId = containerId;
    myPath = path;
    myServiceName = serviceName;
  }

  @Override
  public String toString() {
    return myServiceName + "(" + myImageName + "):" + myPath;
  }
}
