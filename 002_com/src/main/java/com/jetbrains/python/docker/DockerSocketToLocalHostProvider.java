package com.jetbrains.python.docker;

import com.intellij.openapi.util.Pair;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;

import org.jetbrains.annotations.NotNull;

/**
 * A container of a Docker engine in a VirtualBox machine (Docker Machine, Docker Toolbox) reaches a port here through
 * the address VirtualBox gives the host in its NAT network.
 */
public final class DockerSocketToLocalHostProvider implements PyRemoteSocketToLocalHostProvider {
  /**
   * The host's address inside VirtualBox's default NAT network.
   */
  private static final String VIRTUAL_BOX_HOST_IP = "10.0.2.2";

  private final String myHostAddress;

  /**
   * This constructor is private and forVirtualBox is the only factory, so the address is always
   * VIRTUAL_BOX_HOST_IP.
   */
  private DockerSocketToLocalHostProvider(@NotNull String hostAddress) {
    myHostAddress = hostAddress;
  }

  @NotNull
  public static PyRemoteSocketToLocalHostProvider forVirtualBox() {
    return new DockerSocketToLocalHostProvider(VIRTUAL_BOX_HOST_IP);
  }

  @NotNull
  @Override
  public Pair<String, Integer> getRemoteSocket(int localPort) {
    // The port is kept as it is; only the host address changes.
    return Pair.create(myHostAddress, localPort);
  }

  @Override
  public void close() {
  }
}
