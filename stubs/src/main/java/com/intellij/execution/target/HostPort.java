// Stand-in for the IDE host's HostPort: a host name and a port.
package com.intellij.execution.target;

public final class HostPort {
  private final String myHost;
  private final int myPort;

  public HostPort(String host, int port) {
    myHost = host;
    myPort = port;
  }

  public String getHost() {
    return myHost;
  }

  public int getPort() {
    return myPort;
  }
}
