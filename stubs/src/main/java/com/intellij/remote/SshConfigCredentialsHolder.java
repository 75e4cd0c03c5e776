// Stand-in for the IDE host's SshConfigCredentialsHolder: credentials naming a saved SSH config.
package com.intellij.remote;

public class SshConfigCredentialsHolder {
  private String mySshConfigId;

  public String getSshConfigId() { return mySshConfigId; }
  public void setSshConfigId(String id) { mySshConfigId = id; }
}
