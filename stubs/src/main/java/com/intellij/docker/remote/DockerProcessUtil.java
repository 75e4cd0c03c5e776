// Stand-in for the Docker plug-in's DockerProcessUtil: volume and port bindings of a run, the helpers image's build
// version and archive, the Docker credentials of an SDK.
package com.intellij.docker.remote;

import com.google.common.net.HostAndPort;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.remote.run.common.PortsBuilder;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.util.PathMappingSettings;
import java.io.File;

public final class DockerProcessUtil {
  private DockerProcessUtil() {
  }

  /** The port of a web server the run starts, published on the same host port. */
  public static PortsBuilder getWebServerBindPorts(HostAndPort hostAndPort) {
    PortsBuilder builder = new PortsBuilder();
    if (hostAndPort != null && hostAndPort.hasPort()) builder.addPort(hostAndPort.getPort());
    return builder;
  }

  /** The path mappings bound local to remote, then the volumes of the container settings. */
  public static VolumesBuilder setupVolumesBinds(PathMappingSettings mappings, DockerContainerSettings settings) {
    VolumesBuilder builder = new VolumesBuilder();
    if (mappings != null) {
      for (PathMappingSettings.PathMapping mapping : mappings.getPathMappings()) {
        builder.add(new DockerVolumeBindingImpl(mapping.getRemoteRoot(), mapping.getLocalRoot(), false));
      }
    }
    if (settings != null) {
      for (DockerVolumeBindingImpl binding : settings.getVolumeBindings()) builder.add(binding);
    }
    return builder;
  }

  public static VolumesBuilder setupVolumesBinds(PathMappingSettings mappings) {
    return setupVolumesBinds(mappings, null);
  }

  public static String getBuildVersion() {
    return "stub";
  }

  public static String[] getShContainerCommand() {
    return new String[]{"sh"};
  }

  /**
   * This stub ignores the contexts and returns the Dockerfile itself rather than building an
   * archive.
   */
  public static File buildDockerImageArchive(File dockerfile, File[] contexts) {
    return dockerfile;
  }

  public static DockerCredentialsHolder getDockerCredentialsHolder(RemoteSdkAdditionalData<?> data) {
    DockerCredentialsHolder holder = DockerCredentialsHolder.tryGetDockerCredentials(data);
    if (holder == null) throw new IllegalArgumentException();
    return holder;
  }
}
