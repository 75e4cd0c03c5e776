// Stand-in for the Docker plug-in's DockerComposeCredentialsType: credentials of a Docker Compose service.
package com.intellij.docker.remote;

import com.intellij.remote.ext.CredentialsTypeEx;

public final class DockerComposeCredentialsType extends CredentialsTypeEx<DockerComposeCredentialsHolder> {
  private static final DockerComposeCredentialsType INSTANCE = new DockerComposeCredentialsType();

  private DockerComposeCredentialsType() {
    super("Docker Compose", "docker-compose");
  }

  public static DockerComposeCredentialsType getInstance() {
    return INSTANCE;
  }

  @Override
  public DockerComposeCredentialsHolder createCredentials() {
    return new DockerComposeCredentialsHolder();
  }
}
