/*
 * Sets up a container deployment that runs a Python process. Callers pass the local command,
 * working directory and interpreter path.
 * PyRemoteInterpreterCommandLineUtil.buildRemoteCommandLine rewrites them through the path mapper
 * into the paths the container sees, and the result becomes the deployment's command and, when
 * present, its working directory. setupHelpers separately mounts the volumes of the helpers
 * container, which needs the Docker runtime and can fail with IO or server errors.
 */
package com.jetbrains.python.docker;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Pair;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.jetbrains.python.remote.PyRemoteInterpreterCommandLineUtil;
import com.jetbrains.python.remote.PyRemotePathMapper;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The deployment of a Python process in a container of the SDK's image: the interpreter command with its paths as the
 * container sees them, and the helpers mounted from the helpers container.
 */
public class PyDockerAgentDeploymentConfigImpl extends DockerAgentDeploymentConfigImpl {

  public PyDockerAgentDeploymentConfigImpl(@NotNull String image, DockerVolumeBinding @Nullable [] volumeBindings) {
    super(image, volumeBindings);
  }

  public void setupRemoteCommandLine(@NotNull PyRemotePathMapper pathMapper,
                                     @NotNull GeneralCommandLine commandLine,
                                     @NotNull String interpreterPath) {
    // getCommandLineList(null) flattens the executable and all parameters into one list, which
    // becomes the array that the path mapping rewrites.
    String[] command = ArrayUtil.toStringArray(commandLine.getCommandLineList(null));
    // Null when the command line has no work directory; the overload then leaves the working
    // directory unset.
    String workDir = commandLine.getWorkDirectory() != null ? commandLine.getWorkDirectory().getPath() : null;
    setupRemoteCommandLine(pathMapper, command, workDir, interpreterPath);
  }

  public void setupRemoteCommandLine(@NotNull PyRemotePathMapper pathMapper,
                                     String @NotNull [] command,
                                     @Nullable String workDir,
                                     @NotNull String interpreterPath) {
    Pair<String[], String> commandWithWorkingDir =
      PyRemoteInterpreterCommandLineUtil.buildRemoteCommandLine(pathMapper, command, workDir, interpreterPath);
    withCommand(commandWithWorkingDir.getFirst());
    // A working directory is applied only when the mapping produces one, so a null result keeps
    // whatever the base configuration uses by default.
    if (commandWithWorkingDir.getSecond() != null) {
      withWorkingDir(commandWithWorkingDir.getSecond());
    }
  }

  public void setupHelpers(@NotNull RemoteDockerRuntime dockerRuntime) throws IOException, ServerRuntimeException {
    withVolumesFrom(PyDockerProcessUtil.getHelpersContainerVolumesFrom(dockerRuntime));
  }
}
