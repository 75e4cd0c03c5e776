// Stand-in for the Docker plug-in's DockerTargetType: the Docker run target type.
package com.intellij.docker.remote.run.target.configuration;

import com.intellij.execution.target.TargetEnvironmentType;

public class DockerTargetType extends TargetEnvironmentType<DockerTargetEnvironmentConfiguration> {
  public DockerTargetType() {
    super("docker-target");
  }
}
