// Stand-in for the Docker plug-in's DockerVolumeBindingImpl: a volume binding as a bean.
package com.intellij.docker.agent.settings;

public class DockerVolumeBindingImpl implements DockerVolumeBinding {
  private String myContainerPath;
  private String myHostPath;
  private boolean myReadOnly;

  public DockerVolumeBindingImpl() {
  }

  public DockerVolumeBindingImpl(String containerPath, String hostPath, boolean readOnly) {
    myContainerPath = containerPath;
    myHostPath = hostPath;
    myReadOnly = readOnly;
  }

  @Override public String getContainerPath() { return myContainerPath; }

  public void setContainerPath(String containerPath) { myContainerPath = containerPath; }

  @Override public String getHostPath() { return myHostPath; }

  public void setHostPath(String hostPath) { myHostPath = hostPath; }

  public boolean isReadOnly() { return myReadOnly; }

  public void setReadOnly(boolean readOnly) { myReadOnly = readOnly; }

  @Override
  public String toString() {
    return myHostPath + ":" + myContainerPath + (myReadOnly ? ":ro" : "");
  }
}
