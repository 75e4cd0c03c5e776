// Stand-in for the IDE host's NetUtils: whether a host name is this machine's loopback; a free local port.
package com.intellij.util.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;

public final class NetUtils {
  private NetUtils() {
  }

  public static boolean isLocalhost(String host) {
    try {
      return InetAddress.getByName(host).isLoopbackAddress();
    }
    catch (UnknownHostException e) {
      return false;
    }
  }

  public static int findAvailableSocketPort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

}
