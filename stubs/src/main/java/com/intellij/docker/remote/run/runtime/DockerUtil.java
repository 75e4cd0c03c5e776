// Stand-in for the Docker plug-in's DockerUtil: the connection kind of a Docker server and Docker errors as remote
// SDK errors.
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.remote.RemoteSdkException;

public final class DockerUtil {
  private DockerUtil() {
  }

  public static boolean isUnixSocket(DockerCloudConfiguration configuration) {
    return configuration.getApiUrl() != null && configuration.getApiUrl().startsWith("unix://");
  }

  public static RemoteSdkException propagateNotFoundException(RuntimeException e, String image) {
    return new RemoteSdkException("Image '" + image + "' not found", e);
  }

  public static RemoteSdkException propagateInternalServerErrorException(RuntimeException e) {
    return new RemoteSdkException(e.getMessage(), e);
  }

  public static RemoteSdkException propagateRemoteSdkException(Exception e) {
    return new RemoteSdkException(e.getMessage(), e);
  }

  public static RuntimeException propagateRuntimeExceptionCause(RuntimeException e, Class<? extends Throwable> causeClass) {
    return e;
  }
}
