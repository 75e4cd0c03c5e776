/*
 * Starts a Python console inside a Docker Compose service and connects to it over a published
 * port. The local command line is rebuilt so the runner script points into the helpers directory,
 * tagged with a mapping from the project root to /opt/project, and handed to
 * startDockerComposeProcess with one port published. After the container process starts, the code
 * waits for the console server and then connects a client to the Docker engine host on that port.
 * Any failure along this path surfaces as an ExecutionException.
 */
package com.jetbrains.python.docker.compose.console

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.compose.beans.DockerComposePort
import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.docker.remote.DockerComposeCredentialsType
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.BaseOSProcessHandler
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.remote.CredentialsType
import com.intellij.util.PathMappingSettings
import com.intellij.util.net.NetUtils
import com.jetbrains.python.console.PydevConsoleCli
import com.jetbrains.python.console.PydevConsoleCommunication
import com.jetbrains.python.console.PydevConsoleCommunicationClient
import com.jetbrains.python.console.PythonConsoleRemoteProcessCreator
import com.jetbrains.python.console.RemoteConsoleProcessData
import com.jetbrains.python.debugger.PySourcePosition
import com.jetbrains.python.docker.PyDockerProcessUtil
import com.jetbrains.python.docker.getDockerCloudConfiguration
import com.jetbrains.python.docker.getDockerEngineAddress
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import java.io.File

/**
 * The class for starting remote console process on docker container.
 *
 */
class PythonConsoleDockerComposeProcessCreator : PythonConsoleRemoteProcessCreator<DockerComposeCredentialsHolder> {
  override fun getCredentialsType(): CredentialsType<DockerComposeCredentialsHolder> {
    return DockerComposeCredentialsType.getInstance()
  }

  @Throws(ExecutionException::class)
  override fun createRemoteConsoleProcess(commandLine: GeneralCommandLine,
                                          pathMapper: PyRemotePathMapper,
                                          project: Project,
                                          data: PyRemoteSdkAdditionalDataBase,
                                          runnerFileFromHelpers: String,
                                          credentials: DockerComposeCredentialsHolder): RemoteConsoleProcessData {
    // The same free local port number is used inside the container and on the host, see the
    // published port below.
    val clientPort: Int = NetUtils.findAvailableSocketPort()
    
    // Mutates commandLine so the console script runs as a server listening on clientPort; the
    // values read next already include these changes.
    PydevConsoleCli.setupPythonConsoleScriptInServerMode(commandLine, data, clientPort)

    val command: Array<String> = commandLine.parametersList.array
    val env: Map<String, String> = commandLine.environment
    val workDirectory: File? = commandLine.workDirectory
    
    // A fresh command line receives the copied parameters, environment and working directory,
    // leaving the caller's commandLine unmodified from here on.
    val patchedCommandLine = GeneralCommandLine()

    patchedCommandLine.workDirectory = workDirectory
    patchedCommandLine.withParameters(*command)
    patchedCommandLine.environment.putAll(env)
    // Replaces the first parameter with the runner's path under the helpers directory; for example
    // helpersPath /opt/.pycharm_helpers and runner pydev/pydevconsole.py give
    // /opt/.pycharm_helpers/pydev/pydevconsole.py, with separators chosen by whether the
    // interpreter path looks like a Windows path.
    patchedCommandLine.parametersList[0] = PythonRemoteInterpreterManager.toSystemDependent(File(data.helpersPath, runnerFileFromHelpers).path,
                                                                                            PySourcePosition.isWindowsPath(data.interpreterPath))

    try {
      // The extra mapping travels as user data on the command line, so later path remapping also
      // translates the project base path to the container path.
      patchedCommandLine.putUserData(
        PythonRemoteInterpreterManager.ADDITIONAL_MAPPINGS, buildDockerPathMappings(project)
      )
      val networkConfiguration: DockerCloudConfiguration = getDockerCloudConfiguration(credentials.accountName)
      val ports = listOf(DockerComposePort("0.0.0.0", clientPort, clientPort))

      val handler: BaseOSProcessHandler = startDockerComposeProcess(project, patchedCommandLine, data, pathMapper, ports)
      val process: Process = handler.process

      if (LOG.isDebugEnabled) {
        LOG.debug("Using communication for Python console: port $clientPort on pydevconsole.py side")
      }
      // Falls back to localhost when no engine address can be derived from the account's cloud
      // configuration.
      val host = getDockerEngineAddress(networkConfiguration) ?: "localhost"
      if (LOG.isDebugEnabled) {
        LOG.debug("Using $host address to connect to pydevconsole.py side")
      }
      // Blocks until the server side reports it has started, so the client connect below does not
      // run before the server listens.
      PydevConsoleCli.waitForPythonConsoleServerToBeStarted(process)
      val pydevConsoleCommunication: PydevConsoleCommunication?
      pydevConsoleCommunication = PydevConsoleCommunicationClient(project, host, clientPort, process)
      pydevConsoleCommunication.connect()

      // The socket provider comes from the same compose connection data that
      // startDockerComposeProcess uses.
      val socketProvider: PyRemoteSocketToLocalHostProvider = PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(data).pyRemoteSocketToLocalHostProvider
      return RemoteConsoleProcessData(pydevConsoleCommunication, handler.commandLine, process, socketProvider)
    }
    catch (e: Exception) {
      // Every exception, checked or not, is rewrapped with its message and cause so callers handle
      // just ExecutionException.
      throw ExecutionException(e.message, e)
    }
  }

  companion object {
    private val LOG: Logger = Logger.getInstance(PythonConsoleDockerComposeProcessCreator::class.java.getName())

    /**
     * Container-side root that the project base path is mapped to.
     */
    private const val DOCKER_CONTAINER_PROJECT_PATH: String = "/opt/project"

    /**
     * Always returns a settings object holding exactly one mapping, project.basePath to
     * DOCKER_CONTAINER_PROJECT_PATH.
     */
    private fun buildDockerPathMappings(project: Project): PathMappingSettings? {
      return PathMappingSettings(
        listOf(
          PathMappingSettings.PathMapping(
            project.basePath, DOCKER_CONTAINER_PROJECT_PATH
          )
        )
      )
    }
  }
}
