// Stand-in for the IDE host's SshUiData: an SSH config with the password or passphrase the user typed.
package com.intellij.ssh.ui.unified;

import com.intellij.credentialStore.Credentials;
import com.intellij.remote.AuthType;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.ssh.config.unified.SshConfig;

/**
 * Reads connection fields from the wrapped SshConfig and keeps the password in a field;
 * setCredentials stores only the password, and clone is shallow, so a clone shares and edits the
 * same SshConfig.
 */
public class SshUiData implements RemoteCredentials, Cloneable {
  private SshConfig myConfig;
  private String myPassword;

  public SshUiData(SshConfig config) {
    this(config, false);
  }

  public SshUiData(SshConfig config, boolean withCredentials) {
    myConfig = config;
  }

  public SshConfig getConfig() { return myConfig; }
  @Override public String getHost() { return myConfig.getHost(); }
  @Override public int getPort() { return myConfig.getPort(); }
  @Override public String getLiteralPort() { return String.valueOf(myConfig.getPort()); }
  @Override public String getUserName() { return myConfig.getUsername(); }
  @Override public String getPassword() { return myPassword; }
  @Override public String getPrivateKeyFile() { return myConfig.getKeyPath(); }
  @Override public AuthType getAuthType() { return myConfig.getAuthType(); }

  public void loadFromCredentials(RemoteCredentials credentials) {
    myConfig.setHost(credentials.getHost());
    myConfig.setPort(credentials.getPort());
    myConfig.setUsername(credentials.getUserName());
    myConfig.setAuthType(credentials.getAuthType());
    myConfig.setKeyPath(credentials.getPrivateKeyFile());
    myPassword = credentials.getPassword();
  }

  public void setCredentials(Credentials credentials, boolean saveInPermanentStore, boolean memoryOnly) {
    myPassword = credentials == null ? null : credentials.getPasswordAsString();
  }

  public RemoteCredentialsHolder copyToCredentials() {
    RemoteCredentialsHolder credentials = new RemoteCredentialsHolder();
    copyToCredentials(credentials);
    return credentials;
  }

  public void copyToCredentials(RemoteCredentialsHolder credentials) {
    myConfig.copyToCredentials(credentials);
    credentials.setPassword(myPassword);
  }

  @Override
  public SshUiData clone() {
    try {
      return (SshUiData)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
