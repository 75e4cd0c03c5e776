// Stand-in for the Docker plug-in's DockerPortBindingImpl: a container port published on a host ip and port (a bean).
package com.intellij.docker.agent.settings;

public class DockerPortBindingImpl {
  private String myHostIp;
  private int myHostPort;
  private int myContainerPort;

  public DockerPortBindingImpl() {
  }

  public DockerPortBindingImpl(DockerPortBindingImpl other) {
    myHostIp = other.myHostIp;
    myHostPort = other.myHostPort;
    myContainerPort = other.myContainerPort;
  }

  public String getHostIp() { return myHostIp; }

  public void setHostIp(String hostIp) { myHostIp = hostIp; }

  public int getHostPort() { return myHostPort; }

  public void setHostPort(int hostPort) { myHostPort = hostPort; }

  public int getContainerPort() { return myContainerPort; }

  public void setContainerPort(int containerPort) { myContainerPort = containerPort; }

  @Override
  public String toString() {
    return (myHostIp == null ? "" : myHostIp + ":") + myHostPort + ":" + myContainerPort;
  }
}
