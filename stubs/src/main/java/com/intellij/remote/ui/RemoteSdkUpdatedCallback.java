// Stand-in for the IDE host's RemoteSdkUpdatedCallback: told when a remote SDK's helpers were set up.
package com.intellij.remote.ui;

@FunctionalInterface
public interface RemoteSdkUpdatedCallback {
  void updated();
}
