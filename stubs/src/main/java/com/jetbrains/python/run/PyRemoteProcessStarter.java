// Stand-in for the host Python plug-in's PyRemoteProcessStarter: the command-line user data a remote start reads.
package com.jetbrains.python.run;

import com.google.common.net.HostAndPort;
import com.intellij.openapi.util.Key;

public class PyRemoteProcessStarter {
  public static final Key<Boolean> OPEN_FOR_INCOMING_CONNECTION = Key.create("OPEN_FOR_INCOMING_CONNECTION");
  public static final Key<HostAndPort> WEB_SERVER_HOST_AND_PORT = Key.create("WEB_SERVER_HOST_AND_PORT");
}
