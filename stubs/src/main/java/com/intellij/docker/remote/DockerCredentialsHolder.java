// Stand-in for the Docker plug-in's DockerCredentialsHolder: a Docker interpreter's server (account) and image.
package com.intellij.docker.remote;

import com.intellij.remote.RemoteSdkAdditionalData;
import java.util.Objects;

public class DockerCredentialsHolder {
  private String myAccountName;
  private String myImageName;

  public String getAccountName() { return myAccountName; }

  public void setAccountName(String accountName) { myAccountName = accountName; }

  public String getImageName() { return myImageName; }

  public void setImageName(String imageName) { myImageName = imageName; }

  /** The Docker credentials of remote SDK data, or null. */
  public static DockerCredentialsHolder tryGetDockerCredentials(RemoteSdkAdditionalData<?> data) {
    return data != null && data.connectionCredentials().getCredentials() instanceof DockerCredentialsHolder holder ? holder : null;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerCredentialsHolder other && Objects.equals(myAccountName, other.myAccountName) &&
           Objects.equals(myImageName, other.myImageName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myAccountName, myImageName);
  }
}
