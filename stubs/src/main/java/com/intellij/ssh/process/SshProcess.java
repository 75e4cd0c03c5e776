// Stand-in for the IDE host's SshProcess: a process running over an SSH session.
package com.intellij.ssh.process;

import com.intellij.ssh.SshSession;

public abstract class SshProcess extends Process {
  public abstract SshSession getSession();

  /** Opens a tunnel from localPort here to host:remotePort on the remote side. */
  public void addLocalTunnel(int localPort, String host, int remotePort) throws Exception {
  }
}
