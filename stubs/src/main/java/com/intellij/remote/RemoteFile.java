// Stand-in for the IDE host's RemoteFile: a path on a remote (Unix) machine.
package com.intellij.remote;

public class RemoteFile {
  private final String myPath;

  public RemoteFile(String parent, String child) {
    myPath = parent.endsWith("/") ? parent + child : parent + "/" + child;
  }

  private RemoteFile(String path) {
    myPath = path;
  }

  public String getPath() {
    return myPath;
  }

  /** Remote files in the path style of the given path (Windows when it starts with a drive letter). */
  public static Builder detectSystemByPath(String path) {
    return new Builder(path.length() > 1 && path.charAt(1) == ':');
  }

  public static final class Builder {
    private final boolean myWindows;

    private Builder(boolean windows) {
      myWindows = windows;
    }

    public RemoteFile createRemoteFile(String path) {
      return new RemoteFile(myWindows ? path.replace('/', '\\') : path.replace('\\', '/'));
    }
  }
}
