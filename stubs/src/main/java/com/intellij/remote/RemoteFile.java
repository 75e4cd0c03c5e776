// Stand-in for the IDE host's RemoteFile: a path on a remote (Unix) machine.
package com.intellij.remote;

public class RemoteFile {
  private final String myPath;

  public RemoteFile(String parent, String child) {
    myPath = parent.endsWith("/") ? parent + child : parent + "/" + child;
  }

  public String getPath() {
    return myPath;
  }
}
