// Stand-in for the IDE host's WriteExternalException: settings could not be stored.
package com.intellij.openapi.util;

public class WriteExternalException extends RuntimeException {
  public WriteExternalException(String message) {
    super(message);
  }
}
