// Stand-in for the Docker plug-in's Compose service command: the arguments of a "docker compose" command and the
// command line they make.
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.execution.configurations.GeneralCommandLine;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ComposeServiceCmd<T extends ComposeServiceCmd<T>> {
  private final String mySubcommand;
  private List<String> myConfigurationPaths = List.of();
  private final Map<String, String> myEnvs = new LinkedHashMap<>();
  private String myServiceName;
  private final Map<String, String> myEnvironment = new LinkedHashMap<>();
  private String[] myCommand = new String[0];
  private String myWorkingDir;
  private SharedVolume mySharedVolume;
  private DockerVolumeBinding[] myVolumes = new DockerVolumeBinding[0];
  protected final List<String> myOptions = new ArrayList<>();

  protected ComposeServiceCmd(String subcommand) {
    mySubcommand = subcommand;
  }

  @SuppressWarnings("unchecked")
  protected T self() {
    return (T)this;
  }

  public T withConfigurationPath(List<String> paths) { myConfigurationPaths = paths; return self(); }

  public T withEnvs(Map<String, String> envs) { myEnvs.putAll(envs); return self(); }

  public T withServiceName(String serviceName) { myServiceName = serviceName; return self(); }

  public T withEnvironment(Map<String, String> environment) { myEnvironment.putAll(environment); return self(); }

  public T withCommand(String... command) { myCommand = command; return self(); }

  public T withWorkingDir(String workingDir) { myWorkingDir = workingDir; return self(); }

  public T withSharedVolume(SharedVolume volume) { mySharedVolume = volume; return self(); }

  public T withVolumes(DockerVolumeBinding[] volumes) { myVolumes = volumes; return self(); }

  /** docker compose -f FILE... SUBCOMMAND [options] [-w DIR] [-e NAME=VALUE]... [-v HOST:CONTAINER]... SERVICE COMMAND... */
  public GeneralCommandLine buildCommandLine() {
    List<String> command = new ArrayList<>(List.of("docker", "compose"));
    for (String path : myConfigurationPaths) command.addAll(List.of("-f", path));
    command.add(mySubcommand);
    command.addAll(myOptions);
    if (myWorkingDir != null) command.addAll(List.of("-w", myWorkingDir));
    myEnvironment.forEach((name, value) -> command.addAll(List.of("-e", name + "=" + value)));
    for (DockerVolumeBinding volume : myVolumes) command.addAll(List.of("-v", volume.getHostPath() + ":" + volume.getContainerPath()));
    if (mySharedVolume != null) command.addAll(List.of("-v", mySharedVolume.toString()));
    command.add(myServiceName);
    command.addAll(Arrays.asList(myCommand));
    GeneralCommandLine commandLine = new GeneralCommandLine(command);
    commandLine.getEnvironment().putAll(myEnvs);
    return commandLine;
  }
}
