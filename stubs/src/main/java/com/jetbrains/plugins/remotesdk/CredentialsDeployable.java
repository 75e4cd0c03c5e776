// Stand-in for the remote-SDK plug-in's CredentialsDeployable: a deployment target made from SSH credentials.
package com.jetbrains.plugins.remotesdk;

import com.intellij.remote.RemoteCredentials;
import com.jetbrains.plugins.webDeployment.config.Deployable;

public class CredentialsDeployable extends Deployable {
  private String myId;
  private String myName;
  private boolean myProjectLevel;

  public CredentialsDeployable(RemoteCredentials credentials) {
    super(credentials);
  }

  public String getId() { return myId; }
  public void setId(String id) { myId = id; }
  public String getName() { return myName; }
  public void setName(String name) { myName = name; }
  public boolean isProjectLevel() { return myProjectLevel; }
  public void setIsProjectLevel(boolean projectLevel) { myProjectLevel = projectLevel; }
}
