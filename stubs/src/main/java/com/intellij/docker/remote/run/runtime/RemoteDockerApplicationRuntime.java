// Stand-in for the Docker plug-in's RemoteDockerApplicationRuntime: a container made on a Docker server. The stand-in
// engine makes none: the container is named after its configuration and runs nothing.
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.remoteServer.util.ServerRuntimeException;
import java.io.IOException;

public class RemoteDockerApplicationRuntime {
  private final Object myConfig;

  private RemoteDockerApplicationRuntime(Object config) {
    myConfig = config;
  }

  public interface ImageInitializer {
    void initialize() throws IOException, ServerRuntimeException;
  }

  /** The stand-in engine has no images, so the image is always initialized first. */
  public static RemoteDockerApplicationRuntime createWithImageInitialization(RemoteDockerRuntime runtime,
                                                                            DockerAgentDeploymentConfigImpl config,
                                                                            ImageInitializer initializer)
    throws IOException, ServerRuntimeException {
    initializer.initialize();
    return new RemoteDockerApplicationRuntime(config);
  }

  public static RemoteDockerApplicationRuntime create(RemoteDockerRuntime runtime, DockerAgentBuildImageConfig config) {
    return new RemoteDockerApplicationRuntime(config);
  }

  public static RemoteDockerApplicationRuntime createWithPullImage(RemoteDockerRuntime runtime, DockerAgentDeploymentConfigImpl config)
    throws IOException, ServerRuntimeException {
    return new RemoteDockerApplicationRuntime(config);
  }

  public String getContainerId() {
    return myConfig instanceof DockerAgentDeploymentConfigImpl c && c.getContainerName() != null ? c.getContainerName() : "";
  }

  /** No engine runs here: the container's process gives no output. */
  public ProcessOutput startAndGetOutput() {
    return new ProcessOutput("", "", 0, false, false);
  }

  @Override
  public String toString() {
    return String.valueOf(myConfig);
  }
}
