/*
 * Holds the Docker Compose credentials next to the common SDK data and derives from them the
 * compose files, service name, merged environment and an identifier.
 */
package com.jetbrains.python.docker.compose;

import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.util.EnvironmentUtil;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.python.docker.PyBaseDockerProcessConnectionData;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class PyDockerComposeProcessConnectionData extends PyBaseDockerProcessConnectionData {

  @NotNull private final DockerComposeCredentialsHolder myDockerComposeCredentials;

  public PyDockerComposeProcessConnectionData(@NotNull PyRemoteSdkAdditionalDataBase commonCredentials,
                                              @NotNull DockerComposeCredentialsHolder credentials) {
    super(commonCredentials);
    myDockerComposeCredentials = credentials;
  }

  @NotNull
  public List<String> getComposeFilePaths() {
    final List<String> configurationPath = myDockerComposeCredentials.getComposeFilePaths();
    return configurationPath;
  }

  @NotNull
  public String getComposeServiceName() {
    final String composeServiceName = myDockerComposeCredentials.getComposeServiceName();
    return composeServiceName;
  }


  @NotNull
  public Map<String, String> getEnvs() {
    // A case-insensitive map, so names differing only in case share one entry. Later puts win:
    // parent "Path" plus configured "PATH" leaves one entry with the configured value.
    final Map<String, String> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    if (myDockerComposeCredentials.getEnvs().isPassParentEnvs()) {
      result.putAll(EnvironmentUtil.getEnvironmentMap());
    }
    result.putAll(myDockerComposeCredentials.getEnvs().getEnvs());
    RemoteSdkUtil.remoteIncorrectVariables(result);
    return result;
  }

  @NotNull
  public String getId() {
    // Joins the file paths with ";" and appends ":" and the service name, then hashes. For
    // ["a.yml","b.yml"] and "web" this hashes "a.yml;b.yml:web". The id is a 32-bit hash as
    // decimal text, may be negative, and different inputs can collide.
    String id = String.valueOf(
      (getComposeFilePaths().stream().collect(Collectors.joining(";")) + ":" + getComposeServiceName()).hashCode());
    return id;
  }

  @Override
  protected String getDockerAccountName() {
    return myDockerComposeCredentials.getAccountName();
  }
}
