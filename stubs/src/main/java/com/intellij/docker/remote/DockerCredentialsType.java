// Stand-in for the Docker plug-in's DockerCredentialsType: credentials of a Docker image.
package com.intellij.docker.remote;

import com.intellij.remote.ext.CredentialsTypeEx;

public final class DockerCredentialsType extends CredentialsTypeEx<DockerCredentialsHolder> {
  private static final DockerCredentialsType INSTANCE = new DockerCredentialsType();

  private DockerCredentialsType() {
    super("Docker", "docker");
  }

  public static DockerCredentialsType getInstance() {
    return INSTANCE;
  }

  @Override
  public DockerCredentialsHolder createCredentials() {
    return new DockerCredentialsHolder();
  }
}
