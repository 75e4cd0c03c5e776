// Stand-in for the IDE host's RemoteCredentials: host, port, user and authentication of an SSH connection.
package com.intellij.remote;

public interface RemoteCredentials {
  String getHost();

  int getPort();

  String getLiteralPort();

  String getUserName();

  String getPassword();

  String getPrivateKeyFile();

  AuthType getAuthType();
}
