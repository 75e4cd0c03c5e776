// Stand-in for the Docker plug-in's VolumesBuilder: the volume bindings of a container.
package com.intellij.docker.remote.run.common;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import java.util.ArrayList;
import java.util.List;

public final class VolumesBuilder {
  private final List<DockerVolumeBinding> myBindings = new ArrayList<>();

  public VolumesBuilder add(DockerVolumeBinding binding) {
    myBindings.add(binding);
    return this;
  }

  public DockerVolumeBinding[] build() {
    return myBindings.toArray(new DockerVolumeBinding[0]);
  }
}
