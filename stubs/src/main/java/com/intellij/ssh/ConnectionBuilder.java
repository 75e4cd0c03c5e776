// Stand-in for the IDE host's ConnectionBuilder: opens an SSH session with given credentials. No SSH client runs in
// the stand-in host, so connecting fails with an SshException naming the machine.
package com.intellij.ssh;

import com.intellij.remote.RemoteCredentials;

public class ConnectionBuilder {
  private final RemoteCredentials myCredentials;

  public ConnectionBuilder(RemoteCredentials credentials) {
    myCredentials = credentials;
  }

  public SshSession connect() throws SshException {
    throw new SshException("Cannot connect to " + myCredentials.getUserName() + "@" + myCredentials.getHost() + ":" +
                           myCredentials.getPort() + ": no SSH client in the stand-in host");
  }
}
