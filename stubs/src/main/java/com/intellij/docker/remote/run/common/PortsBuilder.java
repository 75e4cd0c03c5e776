// Stand-in for the Docker plug-in's PortsBuilder: the ports a container exposes and publishes.
package com.intellij.docker.remote.run.common;

import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import java.util.ArrayList;
import java.util.List;

public final class PortsBuilder {
  private final List<DockerPortBindingImpl> myBindings = new ArrayList<>();

  public void addPort(int port) {
    DockerPortBindingImpl binding = new DockerPortBindingImpl();
    binding.setHostPort(port);
    binding.setContainerPort(port);
    myBindings.add(binding);
  }

  public PortsBuilder addPortBindings(List<DockerPortBindingImpl> bindings) {
    myBindings.addAll(bindings);
    return this;
  }

  public List<DockerPortBindingImpl> buildPortBindings() {
    return myBindings;
  }

  public int[] buildExposedPorts() {
    return myBindings.stream().mapToInt(DockerPortBindingImpl::getContainerPort).toArray();
  }
}
