// Stand-in for the Docker plug-in's RemoteDockerRuntime: a Docker server's engine. No engine runs here: the stand-in
// engine holds the images and containers put into it and nothing else.
package com.intellij.docker.remoteRunRuntime;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.agent.DockerAgentContainer;
import com.intellij.docker.agent.DockerAgentImage;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.openapi.project.Project;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteDockerRuntime {
  /** The images and containers of the stand-in engine. */
  public static final List<DockerAgentImage> ENGINE_IMAGES = new CopyOnWriteArrayList<>();
  public static final List<DockerAgentContainer> ENGINE_CONTAINERS = new CopyOnWriteArrayList<>();

  private final DockerCloudConfiguration myConfiguration;

  private RemoteDockerRuntime(DockerCloudConfiguration configuration) {
    myConfiguration = configuration;
  }

  public static RemoteDockerRuntime create(DockerCloudConfiguration configuration, Project project) {
    return new RemoteDockerRuntime(configuration);
  }

  public DockerCloudConfiguration getConfiguration() {
    return myConfiguration;
  }

  public List<DockerAgentImage> getImages() {
    return List.copyOf(ENGINE_IMAGES);
  }

  public List<DockerAgentContainer> getContainers() {
    return List.copyOf(ENGINE_CONTAINERS);
  }

  /**
   * Always null in this stub, even for a container in ENGINE_CONTAINERS; the plug-in looks the
   * name up on the engine.
   */
  public RemoteDockerApplicationRuntime findContainerByName(String name) {
    return null;
  }
}
