// Stand-in for the Docker plug-in's RestartPolicy: when Docker restarts a container.
package com.intellij.docker.compose.configuration.beans.common;

public final class RestartPolicy {
  private final String myName;

  private RestartPolicy(String name) {
    myName = name;
  }

  public static RestartPolicy noRestart() {
    return new RestartPolicy("no");
  }

  @Override
  public String toString() {
    return myName;
  }
}
