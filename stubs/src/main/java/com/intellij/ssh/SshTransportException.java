// Stand-in for the IDE host's SshTransportException: the SSH server could not be reached.
package com.intellij.ssh;

public class SshTransportException extends SshException {
  public SshTransportException(String message, Throwable cause) {
    super(message, cause);
  }
}
