// Stand-in for the IDE host's RemoteSdkException: a remote SDK operation failed.
package com.intellij.remote;

public class RemoteSdkException extends Exception {
  public RemoteSdkException(String message) {
    super(message);
  }
}
