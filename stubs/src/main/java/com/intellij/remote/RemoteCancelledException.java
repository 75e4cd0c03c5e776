// Stand-in for the IDE host's RemoteCancelledException: the user cancelled a remote operation.
package com.intellij.remote;

public class RemoteCancelledException extends Exception {
  public RemoteCancelledException(String message) {
    super(message);
  }
}
