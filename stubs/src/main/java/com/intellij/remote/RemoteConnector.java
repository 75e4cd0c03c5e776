// Stand-in for the IDE host's RemoteConnector: a target an SSH session can be opened to.
package com.intellij.remote;

import com.intellij.util.Consumer;

public interface RemoteConnector {
  String getId();

  String getName();

  RemoteConnectionType getType();

  void produceRemoteCredentials(Consumer<? super RemoteCredentials> consumer);

  Object getConnectorKey();
}
