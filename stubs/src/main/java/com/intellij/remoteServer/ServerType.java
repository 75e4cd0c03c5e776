// Stand-in for the IDE host's ServerType: a kind of remote server (Docker ...), with its default configuration.
package com.intellij.remoteServer;

public abstract class ServerType<C> {
  private final String myId;

  protected ServerType(String id) {
    myId = id;
  }

  public String getId() {
    return myId;
  }

  public abstract C createDefaultConfiguration();
}
