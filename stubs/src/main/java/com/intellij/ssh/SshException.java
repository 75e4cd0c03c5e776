// Stand-in for the IDE host's SshException: an SSH connection or channel failed.
package com.intellij.ssh;

public class SshException extends Exception {
  public SshException(String message) {
    super(message);
  }

  public SshException(String message, Throwable cause) {
    super(message, cause);
  }
}
