package com.jetbrains.python.docker;

import com.intellij.docker.remote.DockerCredentialsHolder;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;

import org.jetbrains.annotations.NotNull;

/**
 * Connection data for a Python interpreter in a Docker image: the common SDK data plus the image and the Docker
 * account of the credentials.
 */
public class PyDockerProcessConnectionData extends PyBaseDockerProcessConnectionData {

  /**
   * Supplies the image and the account. The common SDK data goes to the base class.
   */
  @NotNull private final DockerCredentialsHolder myDockerCredentials;

  /**
   * This constructor is private; instances come from from().
   */
  private PyDockerProcessConnectionData(@NotNull PyRemoteSdkAdditionalDataBase commonCredentials,
                                        @NotNull DockerCredentialsHolder credentials) {
    super(commonCredentials);
    myDockerCredentials = credentials;
  }

  @NotNull
  public static PyDockerProcessConnectionData from(@NotNull PyRemoteSdkAdditionalDataBase commonCredentials,
                                                   @NotNull DockerCredentialsHolder credentials) {
    return new PyDockerProcessConnectionData(commonCredentials, credentials);
  }

  public String getImage() {
    // Read from the credentials on each call.
    return myDockerCredentials.getImageName();
  }

  @Override
  protected String getDockerAccountName() {
    // The Docker account the base class asks for.
    return myDockerCredentials.getAccountName();
  }
}
