/*
 * Runs a patched Python command inside a Docker Compose service and returns the handler of the
 * started process. The local command line is first made unbuffered and rewritten for Docker: paths
 * are remapped through the path mapper, the working directory is converted to its container form,
 * and the result is flattened into a remote command and directory. The compose run request then
 * combines compose files, service name, environment, the helpers shared volume, published ports
 * and volume binds. Docker and server errors are converted into the exceptions produced by
 * DockerUtil.
 */
package com.jetbrains.python.docker.compose.console

import com.intellij.docker.agent.compose.beans.DockerComposePort
import com.intellij.docker.compose.service.DockerComposeServiceClient
import com.intellij.docker.compose.service.commands.SharedVolume
import com.intellij.docker.remote.run.common.VolumesBuilder
import com.intellij.docker.remote.run.runtime.DockerUtil
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.docker.remoteRunRuntime.WrappedInternalServerErrorException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.ParamsGroup
import com.intellij.execution.process.BaseOSProcessHandler
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.ArrayUtil
import com.jetbrains.python.docker.PyDockerCommandLinePatcher
import com.jetbrains.python.docker.PyDockerProcessUtil
import com.jetbrains.python.docker.compose.PyDockerComposeProcessConnectionData
import com.jetbrains.python.docker.compose.PyDockerComposeProcessUtil
import com.jetbrains.python.remote.PyCommandLineStateUtil
import com.jetbrains.python.remote.PyRemoteInterpreterCommandLineUtil
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import com.jetbrains.python.sdk.PythonEnvUtil
import java.io.IOException

/**
 * commandLine is modified in place; callers should pass a copy if they still need the local form.
 */
internal fun startDockerComposeProcess(
  project: Project,
  commandLine: GeneralCommandLine,
  sdkAdditionalData: PyRemoteSdkAdditionalDataBase,
  pathMapper: PyRemotePathMapper,
  ports: List<DockerComposePort?>
): BaseOSProcessHandler {
  val dockerPyRemoteInterpreterConfig: PyDockerComposeProcessConnectionData = PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(sdkAdditionalData)

  // Unbuffered output is added only when the command line has an "Exe Options" group; otherwise
  // this step is skipped.
  val paramGroup: ParamsGroup? = commandLine.parametersList.getParamsGroup("Exe Options")
  if (paramGroup != null) {
    PythonRemoteInterpreterManager.addUnbuffered(paramGroup)
  }

  // Docker-specific patches to run
  // GeneralCommandLine do all path mappings here
  val dockerForwarder: PyRemoteSocketToLocalHostProvider = dockerPyRemoteInterpreterConfig.pyRemoteSocketToLocalHostProvider
  PyDockerCommandLinePatcher.patchCommandLineForDocker(commandLine, dockerPyRemoteInterpreterConfig, dockerForwarder, pathMapper)

  // Remaps paths in the command against the interpreter path before the working directory is
  // converted on the next lines.
  PyCommandLineStateUtil.remap(dockerPyRemoteInterpreterConfig.getInterpreterPath(), commandLine, pathMapper)
  if (commandLine.workDirectory != null) {
    commandLine.setWorkDirectory(pathMapper.convertToRemote(commandLine.workDirectory.path))
  }
  // Flattens the fully patched command into a string array; the null argument is passed through to
  // getCommandLineList.
  val command = ArrayUtil.toStringArray(commandLine.getCommandLineList(null))
  // Reads the working directory after conversion, so this is already the remote path or null.
  val workingDir = if (commandLine.workDirectory == null) null else commandLine.workDirectory.getPath()

  // The null argument is passed straight through to setupVolumeBinds.
  val volumesBinder: VolumesBuilder = PyDockerComposeProcessUtil.setupVolumeBinds(project, null)
  // The returned pair holds the final command array in first and the working directory in second;
  // both are cast when passed to the run command.
  val p = PyRemoteInterpreterCommandLineUtil.buildRemoteCommandLine(pathMapper, command, workingDir, dockerPyRemoteInterpreterConfig.interpreterPath)
  // A separate mutable copy, so setting the unbuffered flag does not touch commandLine's own
  // environment.
  val newEnv = commandLine.environment.toMutableMap()
  PythonEnvUtil.setPythonUnbuffered(newEnv)
  try {
    val runtime = RemoteDockerRuntime.create(dockerPyRemoteInterpreterConfig.account, project)

    // The helpers shared volume is obtained from the same runtime that executes the service.
    val helpersSharedVolume: SharedVolume = PyDockerProcessUtil.getPyCharmHelpersSharedVolume(runtime)

    val composeService = DockerComposeServiceClient.getInstance(runtime)
    // Volumes repeating a container path are dropped before binding, dependencies are not skipped,
    // and removal of the run container is requested.
    val runServiceCmd = composeService.runServiceCmd()
          .withConfigurationPath(dockerPyRemoteInterpreterConfig.getComposeFilePaths())
          .withEnvs(dockerPyRemoteInterpreterConfig.getEnvs())
          .withServiceName(dockerPyRemoteInterpreterConfig.getComposeServiceName())
          .withEnvironment(newEnv)
          .withCommand(*(p.first as Array<String>))
          .withWorkingDir(p.second as String)
          .withSharedVolume(helpersSharedVolume)
          .withPublishPorts(ports)
          .withVolumes(PyDockerComposeProcessUtil.removeRepeatedContainerPaths(volumesBinder.build()))
          .withNoDeps(false)
          .withRemove(true)
    // Executing the run command starts the service process and yields the handler returned to the
    // caller.
    return runServiceCmd.execute()
  }
  catch (e: WrappedInternalServerErrorException) {
    // Internal Docker server errors are rethrown in the form DockerUtil builds from them.
    throw DockerUtil.propagateInternalServerErrorException(e)
  }
  catch (e: ServerRuntimeException) {
    // Server runtime failures are converted through the same remote SDK path as I/O failures
    // below.
    throw DockerUtil.propagateRemoteSdkException(e)
  }
  catch (e: IOException) {
    throw DockerUtil.propagateRemoteSdkException(e)
  }
}
