/*
 * Runs a prepared Python command line as a one-off container of a Docker Compose service.
 * startDockerComposeProcess patches the Exe Options, Debugger, Profiler and Coverage parameter
 * groups for the remote side and remaps paths and the working directory through the path mapper.
 * It then builds a ComposeServiceRunCmd from the compose files, service name, environment, helpers
 * shared volume, published ports and project volume binds. The command runs through a
 * RemoteDockerRuntime created for the SDK's account. Docker and I/O failures are turned into other
 * exceptions by DockerUtil helpers.
 */
@file:JvmName("PythonConsoleDockerComposeProcessCreatorKt")

package com.jetbrains.python.docker.compose.console

import com.intellij.docker.compose.configuration.beans.common.DockerComposePort
import com.intellij.docker.compose.service.DockerComposeServiceClient
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd
import com.intellij.docker.compose.service.commands.SharedVolume
import com.intellij.docker.remote.run.runtime.DockerUtil
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime
import com.intellij.docker.remote.run.runtime.WrappedInternalServerErrorException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.BaseOSProcessHandler
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.ArrayUtil
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.plugins.remotesdk.RemoteProcessUtil
import com.jetbrains.python.docker.PyDockerProcessUtil
import com.jetbrains.python.docker.compose.DockerComposeProcessStarterManager
import com.jetbrains.python.remote.PyCommandLineStateUtil
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import com.jetbrains.python.remote.PySshCommandLineStateUtil
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import com.jetbrains.python.sdk.PythonEnvUtil

import java.io.IOException

internal fun startDockerComposeProcess(project: Project,
                                       commandLine: GeneralCommandLine,
                                       sdkAdditionalData: PyRemoteSdkAdditionalDataBase,
                                       pathMapper: PyRemotePathMapper,
                                       portBindings: List<DockerComposePort>): BaseOSProcessHandler {
  val data = PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(sdkAdditionalData)
  // Each parameter group is looked up by name and patched only if the command line has it.
  val exeGroup = commandLine.parametersList.getParamsGroup("Exe Options")
  if (exeGroup != null) {
    PythonRemoteInterpreterManager.addUnbuffered(exeGroup)
  }

  val dockerSocketProvider = data.pyRemoteSocketToLocalHostProvider
  val debugParams = commandLine.parametersList.getParamsGroup("Debugger")
  // Empty groups are skipped as well as absent ones, so a plain run leaves the debugger, profiler
  // and coverage arguments untouched.
  if (debugParams != null && debugParams.parameters.size > 0) {
    PySshCommandLineStateUtil.patchDebugParams(data.helpersPath, dockerSocketProvider, debugParams)
  }
  val profileParams = commandLine.parametersList.getParamsGroup("Profiler")
  if (profileParams != null && profileParams.parameters.size > 0) {
    PySshCommandLineStateUtil.patchProfileParams(data.interpreterPath, dockerSocketProvider, profileParams, commandLine.workDirectory, pathMapper)
  }

  val coverageParams = commandLine.parametersList.getParamsGroup("Coverage")
  if (coverageParams != null && coverageParams.parameters.size > 0) {
    PySshCommandLineStateUtil.patchCoverageParams(data.interpreterPath, coverageParams, commandLine.workDirectory, pathMapper)
  }

  // remap converts the command line's paths to their remote form for this interpreter; the working
  // directory is converted separately just below, and only when one is set.
  PyCommandLineStateUtil.remap(data.interpreterPath, commandLine, pathMapper)
  commandLine.apply {
    if (workDirectory != null) {
      workDirectory.let { setWorkDirectory(pathMapper.convertToRemote(it.path)) }
    }
  }

  // The command is flattened only after all patching and remapping, so the container gets the
  // final argument list.
  val command = ArrayUtil.toStringArray(commandLine.getCommandLineList(null))
  val workingDir = commandLine.workDirectory?.path
  // The repeated container paths are removed from the built binds before they are passed to the
  // run command.
  val volumesBinds = DockerComposeProcessStarterManager.setupVolumeBinds(project, null)
  val commandWithWorkingDir: Pair<Array<String>, String> = RemoteProcessUtil.buildRemoteCommandLine(pathMapper, command, workingDir, data.interpreterPath)
  // A new map is built from the command line's environment, so adding the unbuffered setting
  // leaves the command line's own map unchanged.
  val env: MutableMap<String, String> = ContainerUtil.newHashMap(commandLine.environment)
  PythonEnvUtil.setPythonUnbuffered(env)
  try {
    val dockerRuntime: RemoteDockerRuntime = RemoteDockerRuntime.create(data.account, project)
    val helpersSharedVolume: SharedVolume = PyDockerProcessUtil.getPyCharmHelpersSharedVolume(dockerRuntime)
    val serviceClient: DockerComposeServiceClient = DockerComposeServiceClient.getInstance(dockerRuntime)
    // withRemove(true) removes the container once it exits, as in docker compose run --rm, and
    // withNoDeps(false) still lets the services that this one depends on start.
    val runServiceCmd: ComposeServiceRunCmd = serviceClient.runServiceCmd()
      .withConfigurationPath(data.composeFilePaths)
      .withEnvs(data.envs)
      .withServiceName(data.composeServiceName)
      .withEnvironment(env)
      .withCommand(*commandWithWorkingDir.first)
      .withWorkingDir(commandWithWorkingDir.second)
      .withSharedVolume(helpersSharedVolume)
      .withPublishPorts(portBindings)
      .withVolumes(DockerComposeProcessStarterManager.removeRepeatedContainerPaths(volumesBinds.build()))
      .withNoDeps(false)
      .withRemove(true)

    // The returned handler gives callers access to the running process and its command line.
    return runServiceCmd.execute()
  }
  catch (e: WrappedInternalServerErrorException) {
    // Each failure type goes to a matching DockerUtil helper, and the exception that helper
    // returns is the one thrown here.
    throw DockerUtil.propagateInternalServerErrorException(e)
  }
  catch (e: ServerRuntimeException) {
    throw DockerUtil.propagateRemoteSdkException(e)
  }
  catch (e: IOException) {
    throw DockerUtil.propagateRemoteSdkException(e)
  }
}
