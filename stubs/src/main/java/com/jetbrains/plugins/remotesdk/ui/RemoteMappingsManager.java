// Stand-in for the remote-SDK plug-in's RemoteMappingsManager: a project's path mappings per server and prefix.
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.util.PathMappingSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RemoteMappingsManager {
  private static final Map<Project, RemoteMappingsManager> INSTANCES = new WeakHashMap<>();
  private final Map<String, Mappings> myMappings = new HashMap<>();

  public static RemoteMappingsManager getInstance(Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, p -> new RemoteMappingsManager());
    }
  }

  public synchronized Mappings getForServer(String prefix, String serverId) {
    return myMappings.get(prefix + ":" + serverId);
  }

  public synchronized void setForServer(Mappings mappings) {
    myMappings.put(mappings.myPrefix + ":" + mappings.myServerId, mappings);
  }

  public static class Mappings {
    private String myPrefix;
    private String myServerId;
    private List<PathMappingSettings.PathMapping> mySettings = new ArrayList<>();

    public void setServerId(String prefix, String serverId) {
      myPrefix = prefix;
      myServerId = serverId;
    }

    public List<PathMappingSettings.PathMapping> getSettings() { return mySettings; }

    public void setSettings(List<PathMappingSettings.PathMapping> settings) { mySettings = settings; }
  }
}
