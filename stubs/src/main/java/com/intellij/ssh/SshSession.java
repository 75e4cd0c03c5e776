// Stand-in for the IDE host's SshSession: an SSH connection, with reverse (remote-to-local) port tunnels.
package com.intellij.ssh;

public interface SshSession {
  /** Opens a tunnel from a free port on the remote side to host:localPort here; returns the remote port. */
  int addRemoteTunnelWithRandomRemotePort(String host, int localPort) throws Exception;

  void removeRemoteTunnel(int remotePort) throws Exception;

  default boolean isConnected() {
    return true;
  }
}
