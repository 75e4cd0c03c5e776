// Stand-in for the Docker plug-in's DockerAgentDeploymentConfigImpl: how to create a container (image, command,
// working dir, environment, volumes, ports, network), as the engine would be asked.
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DockerAgentDeploymentConfigImpl {
  private final String myImage;
  private final DockerVolumeBinding[] myVolumeBindings;
  private String[] myCommand;
  private String[] myEntrypoint;
  private String myWorkingDir;
  private String myContainerName;
  private final Map<String, String> myEnvs = new LinkedHashMap<>();
  private final List<DockerVolumesFrom> myVolumesFrom = new ArrayList<>();
  private List<DockerPortBindingImpl> myPortBindings = List.of();
  private int[] myExposedPorts = new int[0];
  private boolean myPublishAllPorts;
  private boolean myNetworkDisabled;
  private String myNetworkMode;
  private List<String> myLinks = List.of();
  private String[] myExtraHosts = new String[0];

  public DockerAgentDeploymentConfigImpl(String image, DockerVolumeBinding[] volumeBindings) {
    myImage = image;
    myVolumeBindings = volumeBindings == null ? new DockerVolumeBinding[0] : volumeBindings;
  }

  public DockerAgentDeploymentConfigImpl withCommand(String... command) { myCommand = command; return this; }

  public DockerAgentDeploymentConfigImpl withEntrypoint(String[] entrypoint) { myEntrypoint = entrypoint; return this; }

  public DockerAgentDeploymentConfigImpl withWorkingDir(String workingDir) { myWorkingDir = workingDir; return this; }

  public DockerAgentDeploymentConfigImpl withContainerName(String name) { myContainerName = name; return this; }

  public DockerAgentDeploymentConfigImpl withEnvs(Map<String, String> envs) { myEnvs.putAll(envs); return this; }

  public DockerAgentDeploymentConfigImpl withVolumesFrom(DockerVolumesFrom[] volumesFrom) {
    myVolumesFrom.addAll(Arrays.asList(volumesFrom));
    return this;
  }

  public DockerAgentDeploymentConfigImpl withPortBindings(List<DockerPortBindingImpl> bindings) { myPortBindings = bindings; return this; }

  public DockerAgentDeploymentConfigImpl withExposedPorts(int[] ports) { myExposedPorts = ports; return this; }

  public DockerAgentDeploymentConfigImpl withPublishAllPorts(boolean publishAllPorts) { myPublishAllPorts = publishAllPorts; return this; }

  public DockerAgentDeploymentConfigImpl withNetworkDisabled(boolean disabled) { myNetworkDisabled = disabled; return this; }

  public DockerAgentDeploymentConfigImpl withNetworkMode(String mode) { myNetworkMode = mode; return this; }

  public DockerAgentDeploymentConfigImpl withLinks(List<String> links) { myLinks = links; return this; }

  public DockerAgentDeploymentConfigImpl withExtraHosts(String[] hosts) { myExtraHosts = hosts; return this; }

  public String getContainerName() {
    return myContainerName;
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder("image=" + myImage);
    if (myCommand != null) result.append(", command=").append(Arrays.toString(myCommand));
    if (myEntrypoint != null) result.append(", entrypoint=").append(Arrays.toString(myEntrypoint));
    if (myWorkingDir != null) result.append(", workdir=").append(myWorkingDir);
    if (myContainerName != null) result.append(", name=").append(myContainerName);
    result.append(", env=").append(myEnvs);
    result.append(", volumes=").append(Arrays.toString(myVolumeBindings));
    for (DockerVolumesFrom from : myVolumesFrom) result.append(", volumes-from=").append(from.getContainerId()).append(from.isReadOnly() ? ":ro" : "");
    result.append(", ports=").append(myPortBindings).append(", exposed=").append(Arrays.toString(myExposedPorts));
    if (myPublishAllPorts) result.append(", publish-all");
    if (myNetworkDisabled) result.append(", network disabled");
    if (myNetworkMode != null) result.append(", network=").append(myNetworkMode);
    if (!myLinks.isEmpty()) result.append(", links=").append(myLinks);
    if (myExtraHosts.length > 0) result.append(", extra-hosts=").append(Arrays.toString(myExtraHosts));
    return result.toString();
  }
}
