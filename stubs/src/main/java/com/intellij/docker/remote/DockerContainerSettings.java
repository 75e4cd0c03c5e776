// Stand-in for the Docker plug-in's DockerContainerSettings: the container options of a run (ports, volumes,
// environment, network), a bean stored with run configurations.
package com.intellij.docker.remote;

import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DockerContainerSettings implements Cloneable {
  public static final Key<DockerContainerSettings> KEY = Key.create("DockerContainerSettings");

  private List<DockerPortBindingImpl> myPortBindings = new ArrayList<>();
  private List<DockerVolumeBindingImpl> myVolumeBindings = new ArrayList<>();
  private boolean myPublishAllPorts;
  private boolean myNetworkDisabled;
  private String myNetworkMode = "";
  private int myVersion;
  private Map<String, String> myEnvVars = new LinkedHashMap<>();

  public List<DockerPortBindingImpl> getPortBindings() { return myPortBindings; }

  public void setPortBindings(List<DockerPortBindingImpl> portBindings) { myPortBindings = portBindings; }

  public List<DockerVolumeBindingImpl> getVolumeBindings() { return myVolumeBindings; }

  public void setVolumeBindings(List<DockerVolumeBindingImpl> volumeBindings) { myVolumeBindings = volumeBindings; }

  public boolean isPublishAllPorts() { return myPublishAllPorts; }

  public void setPublishAllPorts(boolean publishAllPorts) { myPublishAllPorts = publishAllPorts; }

  public boolean isNetworkDisabled() { return myNetworkDisabled; }

  public void setNetworkDisabled(boolean networkDisabled) { myNetworkDisabled = networkDisabled; }

  public String getNetworkMode() { return myNetworkMode; }

  public void setNetworkMode(String networkMode) { myNetworkMode = networkMode; }

  public int getVersion() { return myVersion; }

  public void setVersion(int version) { myVersion = version; }

  public Map<String, String> getEnvVars() { return myEnvVars; }

  public void setEnvVars(Map<String, String> envVars) { myEnvVars = envVars; }

  /**
   * Always empty here, with no setter. The plug-in's settings keep the links and extra hosts of a
   * run.
   */
  public List<String> getLinks() { return List.of(); }

  public List<String> getExtraHosts() { return List.of(); }

  @Override
  public DockerContainerSettings clone() {
    DockerContainerSettings copy = new DockerContainerSettings();
    copy.myPortBindings = new ArrayList<>(myPortBindings);
    copy.myVolumeBindings = new ArrayList<>(myVolumeBindings);
    copy.myPublishAllPorts = myPublishAllPorts;
    copy.myNetworkDisabled = myNetworkDisabled;
    copy.myNetworkMode = myNetworkMode;
    copy.myVersion = myVersion;
    copy.myEnvVars = new LinkedHashMap<>(myEnvVars);
    return copy;
  }

  /** The settings of a new run: the project folder bound to /opt/project. */
  public static DockerContainerSettings defaultSettings(Project project, int version) {
    DockerContainerSettings settings = new DockerContainerSettings();
    settings.myVersion = version;
    if (project.getBasePath() != null) {
      settings.myVolumeBindings.add(new DockerVolumeBindingImpl("/opt/project", project.getBasePath(), false));
    }
    return settings;
  }

  public static DockerContainerSettings defaultSettings(Project project) {
    return defaultSettings(project, 2);
  }

  public static void upgradeSettings(Project project, DockerContainerSettings settings, int version) {
    settings.myVersion = version;
  }
}
