// Stand-in for the host Python plug-in's PyRemoteSocketToLocalHostProvider: how a remote process reaches a port here.
package com.jetbrains.python.remote;

import com.intellij.openapi.util.Pair;
import java.io.Closeable;

public interface PyRemoteSocketToLocalHostProvider extends Closeable {
  /** The host and port the remote side connects to in order to reach localPort here. */
  Pair<String, Integer> getRemoteSocket(int localPort) throws Exception;

  @Override
  default void close() {
  }
}
