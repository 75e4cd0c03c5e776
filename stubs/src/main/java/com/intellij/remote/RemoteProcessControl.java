// Stand-in for the IDE host's RemoteProcessControl: a process on a remote machine and its path mappings.
package com.intellij.remote;

import com.intellij.util.PathMapper;
import com.intellij.util.PathMappingSettings;
import java.util.List;

public interface RemoteProcessControl {
  PathMapper getMappingSettings();

  List<PathMappingSettings.PathMapping> getFileMappings();

  com.intellij.openapi.util.Pair<String, Integer> getRemoteSocket(int localPort) throws Exception;

  com.google.common.net.HostAndPort getLocalTunnel(int remotePort);
}
