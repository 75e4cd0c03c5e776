// Stand-in for the IDE host's NetUtils: whether a host name is this machine's loopback.
package com.intellij.util.net;

import java.net.InetAddress;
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
}
