// Stand-in for the Docker plug-in's DockerComposeTargetEnvironmentConfiguration: a run target on a Compose service.
package com.intellij.docker.remote.compose.target;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import java.util.List;

public class DockerComposeTargetEnvironmentConfiguration extends TargetEnvironmentConfiguration {
  private RemoteServer<?> myDockerServer;
  private List<String> myConfigurationFiles = List.of();
  private String myServiceName;

  public DockerComposeTargetEnvironmentConfiguration() {
    super("docker-compose");
  }

  public RemoteServer<?> getDockerServer() { return myDockerServer; }

  public void setDockerServer(RemoteServer<?> server) { myDockerServer = server; }

  public List<String> getConfigurationFiles() { return myConfigurationFiles; }

  public void setConfigurationFiles(List<String> files) { myConfigurationFiles = files; }

  public String getServiceName() { return myServiceName; }

  public void setServiceName(String serviceName) { myServiceName = serviceName; }

  @Override
  public DockerComposeEnvironmentRequest createEnvironmentRequest(Project project) {
    DockerCloudConfiguration configuration = myDockerServer == null ? null : (DockerCloudConfiguration)myDockerServer.getConfiguration();
    return new DockerComposeEnvironmentRequest(RemoteDockerRuntime.create(configuration, project), this);
  }
}
