// Stand-in for the web-deployment plug-in's GroupedServersConfigManager: the deployment servers.
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.project.Project;
import java.util.ArrayList;
import java.util.List;

/**
 * getInstance ignores the project: all projects share one server list, unlike the plug-in's
 * per-project manager.
 */
public class GroupedServersConfigManager {
  private static final GroupedServersConfigManager INSTANCE = new GroupedServersConfigManager();
  private final List<WebServerConfig> myServers = new ArrayList<>();

  public static GroupedServersConfigManager getInstance(Project project) {
    return INSTANCE;
  }

  public synchronized void addServer(WebServerConfig server) {
    myServers.add(server);
  }

  public synchronized List<WebServerConfig> getFlattenedServers() {
    return new ArrayList<>(myServers);
  }

  public synchronized WebServerConfig findServer(String id) {
    for (WebServerConfig s : myServers) if (s.getId().equals(id)) return s;
    return null;
  }
}
