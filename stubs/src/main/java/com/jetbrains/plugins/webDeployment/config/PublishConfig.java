// Stand-in for the web-deployment plug-in's PublishConfig: the project's default deployment server and upload options.
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.project.Project;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings live only in memory, one object per project held in a weak map, and are never saved,
 * unlike the plug-in's PublishConfig, which keeps them with the project.
 */
public class PublishConfig {
  private static final Map<Project, PublishConfig> INSTANCES = new java.util.WeakHashMap<>();
  private final Map<String, List<DeploymentPathMapping>> myPathMappings = new HashMap<>();
  private String myDefaultServerId;
  private String myDefaultServerName;
  private AutoUploadState myAutoUploadState = AutoUploadState.NEVER;
  private boolean myAutoUploadExternalChanges;

  public static PublishConfig getInstance(Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, p -> new PublishConfig());
    }
  }

  public String getDefaultServerId() { return myDefaultServerId; }
  public String getDefaultServerName() { return myDefaultServerName; }

  public void setDefaultServer(WebServerConfig server, String name) {
    myDefaultServerId = server == null ? null : server.getId();
    myDefaultServerName = name;
  }

  public void setDefaultServerIdAndName(String id, String name) {
    myDefaultServerId = id;
    myDefaultServerName = name;
  }

  public AutoUploadState getAutoUploadState() { return myAutoUploadState; }
  public void setAutoUploadState(AutoUploadState state) { myAutoUploadState = state; }
  public boolean isAutoUploadExternalChanges() { return myAutoUploadExternalChanges; }
  public void setAutoUploadExternalChanges(boolean value) { myAutoUploadExternalChanges = value; }

  public List<DeploymentPathMapping> getPathMappings(String serverId) { return myPathMappings.get(serverId); }
  public void setPathMappings(String serverId, List<DeploymentPathMapping> mappings) { myPathMappings.put(serverId, mappings); }

  public enum AutoUploadState { ALWAYS, ON_EXPLICIT_SAVE, NEVER }
}
