// Stand-in for the Docker plug-in's DockerCloudConfiguration: how a Docker server (engine) is reached.
package com.intellij.docker;

public class DockerCloudConfiguration {
  private String myApiUrl;
  private String myMachine;

  public String getApiUrl() { return myApiUrl; }

  public void setApiUrl(String apiUrl) { myApiUrl = apiUrl; }

  public String getMachine() { return myMachine; }
}
