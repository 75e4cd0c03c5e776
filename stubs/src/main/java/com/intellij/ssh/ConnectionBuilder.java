// Stand-in for the IDE host's ConnectionBuilder: opens an SSH session with given credentials, with JSch. A server that
// cannot be reached gives an SshTransportException, refused credentials an SshException; both name user@host:port.
package com.intellij.ssh;

import com.intellij.remote.AuthType;
import com.intellij.remote.RemoteCredentials;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import java.io.File;

public class ConnectionBuilder {
  private final RemoteCredentials myCredentials;
  private int myTimeoutMillis = 10_000;

  public ConnectionBuilder(RemoteCredentials credentials) {
    myCredentials = credentials;
  }

  /** Seconds to wait for the server; 0 waits as long as the system does. */
  public ConnectionBuilder withConnectionTimeout(long seconds) {
    myTimeoutMillis = (int)(seconds * 1000);
    return this;
  }

  public SshSession connect() throws SshException {
    String name = myCredentials.getUserName() + "@" + myCredentials.getHost() + ":" + myCredentials.getPort();
    try {
      JSch jsch = new JSch();
      File home = new File(System.getProperty("user.home"), ".ssh");
      if (new File(home, "known_hosts").isFile()) jsch.setKnownHosts(new File(home, "known_hosts").getPath());
      if (myCredentials.getAuthType() == AuthType.KEY_PAIR) jsch.addIdentity(myCredentials.getPrivateKeyFile());
      // Only ~/.ssh/id_rsa here; platform OpenSSH mode also uses config and agent.
      if (myCredentials.getAuthType() == AuthType.OPEN_SSH && new File(home, "id_rsa").isFile()) jsch.addIdentity(new File(home, "id_rsa").getPath());
      Session session = jsch.getSession(myCredentials.getUserName(), myCredentials.getHost(), myCredentials.getPort());
      if (myCredentials.getAuthType() == AuthType.PASSWORD) session.setPassword(myCredentials.getPassword());
      session.connect(myTimeoutMillis);
      return new SshSession() {
        @Override
        public int addRemoteTunnelWithRandomRemotePort(String host, int localPort) throws Exception {
          throw new SshException("Remote tunnels are not opened by the stand-in host");
        }

        @Override
        public void removeRemoteTunnel(int remotePort) {
        }

        @Override
        public boolean isConnected() {
          return session.isConnected();
        }
      };
    }
    catch (JSchException e) {
      if (String.valueOf(e.getMessage()).startsWith("Auth ")) throw new SshException("Cannot log in to " + name + ": " + e.getMessage(), e);
      throw new SshTransportException("Cannot connect to " + name + ": " + e.getMessage(), e);
    }
  }

  /** An SFTP channel on a new session; timeout in seconds. */
  public SftpChannel openSftpChannel(int timeout) throws SshException {
    // Timeout ignored; this session only checks the login and is not kept.
    connect();
    return new SftpChannel();
  }
}
