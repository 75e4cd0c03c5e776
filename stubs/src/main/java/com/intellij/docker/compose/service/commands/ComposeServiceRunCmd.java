// Stand-in for the Docker plug-in's ComposeServiceRunCmd: "docker compose run" of a service, started as a process.
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.agent.compose.beans.DockerComposePort;
import com.intellij.docker.compose.configuration.beans.common.RestartPolicy;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.BaseOSProcessHandler;
import com.intellij.execution.process.OSProcessHandler;
import java.util.List;

public class ComposeServiceRunCmd extends ComposeServiceCmd<ComposeServiceRunCmd> {
  public ComposeServiceRunCmd() {
    super("run");
  }

  public ComposeServiceRunCmd withRemove(boolean remove) {
    if (remove) myOptions.add("--rm");
    return this;
  }

  public ComposeServiceRunCmd withNoDeps(boolean noDeps) {
    if (noDeps) myOptions.add("--no-deps");
    return this;
  }

  public ComposeServiceRunCmd withPublishPorts(List<DockerComposePort> ports) {
    for (DockerComposePort port : ports) myOptions.addAll(List.of("-p", String.valueOf(port)));
    return this;
  }

  public ComposeServiceRunCmd withRestartPolicy(RestartPolicy policy) {
    return this;
  }

  public BaseOSProcessHandler execute() throws ExecutionException {
    return new OSProcessHandler(buildCommandLine());
  }
}
