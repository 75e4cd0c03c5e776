// Stand-in for the IDE host's RemoteCredentialsHolder: a mutable set of SSH connection credentials.
package com.intellij.remote;

public class RemoteCredentialsHolder implements RemoteCredentials {
  private String myHost;
  private int myPort = 22;
  private String myUserName;
  private String myPassword;
  private String myPrivateKeyFile;
  private AuthType myAuthType = AuthType.PASSWORD;

  @Override public String getHost() { return myHost; }
  public void setHost(String host) { myHost = host; }
  @Override public int getPort() { return myPort; }
  public void setPort(int port) { myPort = port; }
  /**
   * Always the int port as text, while the host keeps a literal port text of its own.
   */
  @Override public String getLiteralPort() { return String.valueOf(myPort); }
  @Override public String getUserName() { return myUserName; }
  public void setUserName(String userName) { myUserName = userName; }
  @Override public String getPassword() { return myPassword; }
  public void setPassword(String password) { myPassword = password; }
  @Override public String getPrivateKeyFile() { return myPrivateKeyFile; }
  public void setPrivateKeyFile(String file) { myPrivateKeyFile = file; }
  @Override public AuthType getAuthType() { return myAuthType; }
  public void setAuthType(AuthType type) { myAuthType = type; }

  public void copyFrom(RemoteCredentials from) {
    myHost = from.getHost();
    myPort = from.getPort();
    myUserName = from.getUserName();
    myPassword = from.getPassword();
    myPrivateKeyFile = from.getPrivateKeyFile();
    myAuthType = from.getAuthType();
  }
}
