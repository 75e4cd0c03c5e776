// Stand-in for the IDE host's WebDeploymentCredentialsHolder: a deployment server's id and name and its SSH credentials.
package com.intellij.remote;

public class WebDeploymentCredentialsHolder implements RemoteCredentials {
  private String myWebServerConfigId;
  private String myWebServerConfigName;
  private final RemoteCredentialsHolder myCredentials = new RemoteCredentialsHolder();

  public WebDeploymentCredentialsHolder() {
  }

  public WebDeploymentCredentialsHolder(String webServerConfigId, String webServerConfigName, RemoteCredentials credentials) {
    myWebServerConfigId = webServerConfigId;
    myWebServerConfigName = webServerConfigName;
    myCredentials.copyFrom(credentials);
  }

  public String getWebServerConfigId() { return myWebServerConfigId; }
  public void setWebServerConfigId(String id) { myWebServerConfigId = id; }
  public String getWebServerConfigName() { return myWebServerConfigName; }
  public void setWebServerConfigName(String name) { myWebServerConfigName = name; }
  @Override public String getHost() { return myCredentials.getHost(); }
  @Override public int getPort() { return myCredentials.getPort(); }
  @Override public String getLiteralPort() { return myCredentials.getLiteralPort(); }
  @Override public String getUserName() { return myCredentials.getUserName(); }
  @Override public String getPassword() { return myCredentials.getPassword(); }
  @Override public String getPrivateKeyFile() { return myCredentials.getPrivateKeyFile(); }
  @Override public AuthType getAuthType() { return myCredentials.getAuthType(); }
}
