// Stand-in for the Docker plug-in's WrappedInternalServerErrorException: the engine answered with a server error.
package com.intellij.docker.remoteRunRuntime;

public class WrappedInternalServerErrorException extends RuntimeException {
  public WrappedInternalServerErrorException(String message) {
    super(message);
  }
}
