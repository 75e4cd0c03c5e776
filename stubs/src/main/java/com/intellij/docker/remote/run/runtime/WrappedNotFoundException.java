// Stand-in for the Docker plug-in's WrappedNotFoundException: the engine has no such image or container.
package com.intellij.docker.remote.run.runtime;

public class WrappedNotFoundException extends RuntimeException {
  public WrappedNotFoundException(String message) {
    super(message);
  }
}
