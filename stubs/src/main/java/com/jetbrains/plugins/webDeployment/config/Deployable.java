// Stand-in for the web-deployment plug-in's Deployable: what files are deployed to (here: the SSH credentials).
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.remote.RemoteCredentials;

public class Deployable {
  private final RemoteCredentials myCredentials;

  public Deployable(RemoteCredentials credentials) {
    myCredentials = credentials;
  }

  public RemoteCredentials getCredentials() {
    return myCredentials;
  }
}
