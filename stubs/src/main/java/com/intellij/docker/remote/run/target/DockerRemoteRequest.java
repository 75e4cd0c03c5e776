// Stand-in for the Docker plug-in's DockerRemoteRequest: a run target request on a Docker image.
package com.intellij.docker.remote.run.target;

import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.target.TargetEnvironmentRequest;
import java.util.ArrayList;
import java.util.List;

public class DockerRemoteRequest implements TargetEnvironmentRequest {
  private final RemoteDockerRuntime myDocker;
  private final DockerTargetEnvironmentConfiguration myConfiguration;
  private final List<DockerVolumesFrom> myVolumesFrom = new ArrayList<>();

  public DockerRemoteRequest(RemoteDockerRuntime docker, DockerTargetEnvironmentConfiguration configuration) {
    myDocker = docker;
    myConfiguration = configuration;
  }

  public RemoteDockerRuntime getDocker() {
    return myDocker;
  }

  @Override
  public DockerTargetEnvironmentConfiguration getConfiguration() {
    return myConfiguration;
  }

  public void addVolumesFrom(DockerVolumesFrom volumesFrom) {
    myVolumesFrom.add(volumesFrom);
  }

  public List<DockerVolumesFrom> getVolumesFrom() {
    return myVolumesFrom;
  }
}
