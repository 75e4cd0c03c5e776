// Stand-in for the IDE host's RemoteServer: a named server of a type, with its configuration.
package com.intellij.remoteServer.configuration;

import com.intellij.remoteServer.ServerType;

public interface RemoteServer<C> {
  String getName();

  ServerType<C> getType();

  C getConfiguration();
}
