// Stand-in for the IDE host's InvalidDataException: stored settings could not be read.
package com.intellij.openapi.util;

public class InvalidDataException extends RuntimeException {
  public InvalidDataException(String message) {
    super(message);
  }
}
