// Stand-in for the IDE host's SshConfig: a saved SSH connection (host, port, user), project- or application-level.
package com.intellij.ssh.config.unified;

import com.intellij.remote.AuthType;
import com.intellij.remote.RemoteCredentialsHolder;
import java.util.UUID;

/**
 * Plain fields default to port 22 and password login; getName gives user@host:port, and
 * copyToCredentials copies everything but a password.
 */
public class SshConfig {
  private final String myId = UUID.randomUUID().toString();
  private String myHost;
  private int myPort = 22;
  private String myUsername;
  private AuthType myAuthType = AuthType.PASSWORD;
  private String myKeyPath;
  private boolean myProjectLevel;

  public SshConfig(boolean generateId) {
  }

  public String getId() { return myId; }
  public String getHost() { return myHost; }
  public void setHost(String host) { myHost = host; }
  public int getPort() { return myPort; }
  public void setPort(int port) { myPort = port; }
  public String getUsername() { return myUsername; }
  public void setUsername(String username) { myUsername = username; }
  public AuthType getAuthType() { return myAuthType; }
  public void setAuthType(AuthType type) { myAuthType = type; }
  public String getKeyPath() { return myKeyPath; }
  public void setKeyPath(String path) { myKeyPath = path; }
  public boolean isProjectLevel() { return myProjectLevel; }
  public void setProjectLevel(boolean projectLevel) { myProjectLevel = projectLevel; }

  public String getName() {
    return myUsername + "@" + myHost + ":" + myPort;
  }

  public RemoteCredentialsHolder copyToCredentials() {
    RemoteCredentialsHolder credentials = new RemoteCredentialsHolder();
    copyToCredentials(credentials);
    return credentials;
  }

  public void copyToCredentials(RemoteCredentialsHolder credentials) {
    credentials.setHost(myHost);
    credentials.setPort(myPort);
    credentials.setUserName(myUsername);
    credentials.setAuthType(myAuthType);
    credentials.setPrivateKeyFile(myKeyPath);
  }
}
