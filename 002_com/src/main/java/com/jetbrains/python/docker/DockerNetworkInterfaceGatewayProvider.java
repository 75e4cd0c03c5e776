package com.jetbrains.python.docker;

import com.intellij.openapi.util.Pair;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;

import org.jetbrains.annotations.NotNull;

/**
 * A container on a Linux Docker engine reaches a port here through the address of the host's {@code docker0}
 * network interface (the gateway of the default bridge network).
 */
public final class DockerNetworkInterfaceGatewayProvider implements PyRemoteSocketToLocalHostProvider {
  /**
   * Instances come only from newDockerNetworkInterfaceProvider.
   */
  private DockerNetworkInterfaceGatewayProvider() {
  }

  @NotNull
  public static PyRemoteSocketToLocalHostProvider newDockerNetworkInterfaceProvider() {
    return new DockerNetworkInterfaceGatewayProvider();
  }

  @NotNull
  @Override
  public Pair<String, Integer> getRemoteSocket(int localPort) throws Exception {
    // The interface address is looked up on each call, and the port is passed unchanged.
    return Pair.create(DockerNetworkUtilKt.getInterfaceHostAddress("docker0"), localPort);
  }

  /**
   * Nothing is held open, so there is nothing to release.
   */
  @Override
  public void close() {
  }
}
