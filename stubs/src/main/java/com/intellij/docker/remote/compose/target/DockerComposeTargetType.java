// Stand-in for the Docker plug-in's DockerComposeTargetType: the Docker Compose run target type.
package com.intellij.docker.remote.compose.target;

import com.intellij.execution.target.TargetEnvironmentType;

public class DockerComposeTargetType extends TargetEnvironmentType<DockerComposeTargetEnvironmentConfiguration> {
  public DockerComposeTargetType() {
    super("docker-compose");
  }
}
