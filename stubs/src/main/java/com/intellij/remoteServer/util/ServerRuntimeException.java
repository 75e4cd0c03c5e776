// Stand-in for the IDE host's ServerRuntimeException: a remote server refused or failed a request.
package com.intellij.remoteServer.util;

public class ServerRuntimeException extends Exception {
  public ServerRuntimeException(String message) {
    super(message);
  }
}
