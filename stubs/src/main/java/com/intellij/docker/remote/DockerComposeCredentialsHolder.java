// Stand-in for the Docker plug-in's DockerComposeCredentialsHolder: a Compose interpreter's server (account), Compose
// files, service and environment.
package com.intellij.docker.remote;

import com.intellij.execution.configuration.EnvironmentVariablesData;
import java.util.List;
import java.util.Objects;

public class DockerComposeCredentialsHolder {
  private String myAccountName;
  private List<String> myComposeFilePaths = List.of();
  private String myComposeServiceName;
  private EnvironmentVariablesData myEnvs = EnvironmentVariablesData.DEFAULT;

  public String getAccountName() { return myAccountName; }

  public void setAccountName(String accountName) { myAccountName = accountName; }

  public List<String> getComposeFilePaths() { return myComposeFilePaths; }

  public void setComposeFilePaths(List<String> paths) { myComposeFilePaths = paths; }

  public String getComposeServiceName() { return myComposeServiceName; }

  public void setComposeServiceName(String serviceName) { myComposeServiceName = serviceName; }

  public EnvironmentVariablesData getEnvs() { return myEnvs; }

  public void setEnvs(EnvironmentVariablesData envs) { myEnvs = envs; }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerComposeCredentialsHolder other && Objects.equals(myAccountName, other.myAccountName) &&
           Objects.equals(myComposeFilePaths, other.myComposeFilePaths) && Objects.equals(myComposeServiceName, other.myComposeServiceName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myAccountName, myComposeFilePaths, myComposeServiceName);
  }
}
