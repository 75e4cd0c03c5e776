// Stand-in for the IDE host's SftpChannel: files on the SSH server (none are seen by the stand-in).
package com.intellij.ssh;

public class SftpChannel {
  public RemoteFile file(String path) {
    return new RemoteFile();
  }

  /** A path on the server. */
  public static class RemoteFile {
    public boolean exists() {
      return false;
    }
  }
}
