// Stand-in for the Docker plug-in's DockerComposePort: a port a Compose service publishes (host ip, host port, container port).
package com.intellij.docker.agent.compose.beans;

public class DockerComposePort {
  private final String myHostIp;
  private final int myHostPort;
  private final int myContainerPort;

  public DockerComposePort(String hostIp, int hostPort, int containerPort) {
    myHostIp = hostIp;
    myHostPort = hostPort;
    myContainerPort = containerPort;
  }

  @Override
  public String toString() {
    return myHostIp + ":" + myHostPort + ":" + myContainerPort;
  }
}
