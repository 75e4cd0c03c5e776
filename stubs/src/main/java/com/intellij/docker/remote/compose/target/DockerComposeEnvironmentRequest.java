// Stand-in for the Docker plug-in's DockerComposeEnvironmentRequest: a run target request on a Compose service: the
// folders to upload and the helpers volume to share.
package com.intellij.docker.remote.compose.target;

import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentRequest;
import java.util.LinkedHashSet;
import java.util.Set;

public class DockerComposeEnvironmentRequest implements TargetEnvironmentRequest {
  private final RemoteDockerRuntime myDockerRuntime;
  private final DockerComposeTargetEnvironmentConfiguration myConfiguration;
  private final Set<TargetEnvironment.UploadRoot> myUploadVolumes = new LinkedHashSet<>();
  private SharedVolume mySharedVolume;

  public DockerComposeEnvironmentRequest(RemoteDockerRuntime dockerRuntime, DockerComposeTargetEnvironmentConfiguration configuration) {
    myDockerRuntime = dockerRuntime;
    myConfiguration = configuration;
  }

  public RemoteDockerRuntime getDockerRuntime() { return myDockerRuntime; }

  @Override
  public DockerComposeTargetEnvironmentConfiguration getConfiguration() { return myConfiguration; }

  public Set<TargetEnvironment.UploadRoot> getUploadVolumes() { return myUploadVolumes; }

  public SharedVolume getSharedVolume() { return mySharedVolume; }

  public void setSharedVolume(SharedVolume volume) { mySharedVolume = volume; }
}
