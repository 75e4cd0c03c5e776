// Stand-in for the remote-SDK plug-in's RemoteDataProducer: its "no host to connect to" title.
package com.jetbrains.plugins.remotesdk.console;

import java.util.function.Supplier;

public class RemoteDataProducer {
  public static final Supplier<String> NO_HOST_TO_CONNECT_SUPPLIER = () -> "No host to connect to";
}
