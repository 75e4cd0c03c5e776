/*
 * Abstract base for Docker connection data that decides how a process inside a container reaches a
 * port on the host. The choice depends on the Docker account. A Unix-socket account uses the
 * Docker network interface gateway, except on macOS, where the provider refuses every request. Any
 * other account uses the VirtualBox-based provider.
 */
package com.jetbrains.python.docker;

import com.intellij.docker.AbstractDockerProcessConnectionData;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.remote.RemoteSdkException;
import com.jetbrains.python.remote.PyRemoteProcessConnectionData;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;

import org.jetbrains.annotations.NotNull;

public abstract class PyBaseDockerProcessConnectionData extends AbstractDockerProcessConnectionData implements PyRemoteProcessConnectionData {

  public PyBaseDockerProcessConnectionData(@NotNull PyRemoteSdkAdditionalDataBase commonCredentials) {
    super(commonCredentials);
  }

  @SuppressWarnings("ConstantConditions")
  @NotNull
  public PyRemoteSocketToLocalHostProvider getPyRemoteSocketToLocalHostProvider() throws RemoteSdkException {
    // A Unix-socket account means the Docker daemon runs locally, so the host is reached through
    // the Docker network gateway.
    if (DockerUtil.isUnixSocket(getAccount())) {
      if (SystemInfo.isMac) return notSupportedOnMacOS();
      return DockerNetworkInterfaceGatewayProvider.newDockerNetworkInterfaceProvider();
    }
    else {
      // Any account that is not a Unix socket falls through to the VirtualBox-based provider.
      return DockerSocketToLocalHostProvider.forVirtualBox();
    }
  }

  @NotNull
  private static PyRemoteSocketToLocalHostProvider notSupportedOnMacOS() {
    return new PyRemoteSocketToLocalHostProvider() {
      @SuppressWarnings("ConstantConditions")
      @NotNull
      @Override
      public Pair<String, Integer> getRemoteSocket(int localPort) throws RemoteSdkException {
        // Creating the provider always succeeds, and the error is thrown for every port only when
        // a remote socket is actually requested.
        throw new RemoteSdkException("Current action requires connection from container to host," +
                                     " which is not allowed in Docker for Mac");
      }
    };
  }
}
