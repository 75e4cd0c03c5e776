/*
 * Starts a Python console inside a Docker Compose service and connects it to the IDE over two
 * sockets. createRemoteConsoleProcess copies the incoming command line and points its first
 * parameter at the runner script under the helpers path. It replaces the two port arguments with
 * freshly found local ports, appends the addresses to bind, and hands the result to
 * startDockerComposeProcess. The returned handler is paired with a PydevRemoteConsoleCommunication
 * and the socket provider from the SDK connection data in a RemoteConsoleProcessData. Any
 * exception along the way reaches the caller as an ExecutionException.
 */
package com.jetbrains.python.docker.compose.console

import com.intellij.docker.compose.configuration.beans.common.DockerComposePort
import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.docker.remote.DockerComposeCredentialsType
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.remote.CredentialsType
import com.intellij.util.PathMappingSettings
import com.intellij.util.net.NetUtils
import com.jetbrains.python.console.PydevRemoteConsoleCommunication
import com.jetbrains.python.console.PythonConsoleRemoteProcessCreator
import com.jetbrains.python.console.RemoteConsoleProcessData
import com.jetbrains.python.debugger.PySourcePosition
import com.jetbrains.python.docker.INADDR_ANY
import com.jetbrains.python.docker.PyDockerProcessUtil
import com.jetbrains.python.docker.dockerEngineAddress
import com.jetbrains.python.docker.getDockerCloudConfiguration
import com.jetbrains.python.docker.hostAddress
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import com.jetbrains.python.remote.PythonRemoteInterpreterManager

import java.io.File

class PythonConsoleDockerComposeProcessCreator : PythonConsoleRemoteProcessCreator<DockerComposeCredentialsHolder> {

  companion object {
    private val LOG = Logger.getInstance(PythonConsoleDockerComposeProcessCreator::class.java.name)

    // Location of the project root inside the container
    private const val DOCKER_CONTAINER_PROJECT_PATH = "/opt/project"

    /**
     * A single mapping from the project's base path on the host to DOCKER_CONTAINER_PROJECT_PATH,
     * attached below as additional mappings for the patched command line.
     */
    private fun buildDockerPathMappings(project: Project): PathMappingSettings {
      return PathMappingSettings(listOf(PathMappingSettings.PathMapping(project.basePath, DOCKER_CONTAINER_PROJECT_PATH)))
    }
  }

  override fun getCredentialsType(): CredentialsType<DockerComposeCredentialsHolder> = DockerComposeCredentialsType.getInstance()

  override fun createRemoteConsoleProcess(commandLine: GeneralCommandLine,
                                          pathMapper: PyRemotePathMapper,
                                          project: Project,
                                          data: PyRemoteSdkAdditionalDataBase,
                                          runnerFileFromHelpers: String,
                                          credentials: DockerComposeCredentialsHolder,
                                          scriptPort: Int,
                                          idePort: Int): RemoteConsoleProcessData {
    val command = commandLine.parametersList.array
    val env = commandLine.environment
    val workDirectory = commandLine.workDirectory

    // A new command line is built instead of editing the caller's: work directory, parameters and
    // environment are copied in, then parameter 0 becomes the runner file under the helpers path,
    // with Windows or Unix separators chosen from the form of the interpreter path.
    val patchedCommandLine = GeneralCommandLine().apply {
      setWorkDirectory(workDirectory)
      withParameters(*command)
      environment.putAll(env)
      parametersList[0] = PythonRemoteInterpreterManager.toSystemDependent(
        File(data.helpersPath, runnerFileFromHelpers).path,
        PySourcePosition.isWindowsPath(data.interpreterPath)
      )
    }

    try {
      patchedCommandLine.putUserData(PythonRemoteInterpreterManager.ADDITIONAL_MAPPINGS, buildDockerPathMappings(project))

      // Two free local ports are requested, index 0 for the console script side and index 1 for
      // the IDE side.
      val freeSocketPortsForScriptAndIde = NetUtils.findAvailableSocketPorts(2)

      val dockerCloudConfiguration = credentials.getDockerCloudConfiguration()

      val scriptPortOnServer = dockerCloudConfiguration.hostAddress
      val scriptPortOnLocal = freeSocketPortsForScriptAndIde[0]

      val idePortOnServer = INADDR_ANY
      val idePortOnLocal = freeSocketPortsForScriptAndIde[1]

      // Slots 1 and 2 are overwritten in place, and the bind addresses go after every existing
      // parameter; for example, free ports [50001, 50002] put 50002 in slot 1 and 50001 in slot 2.
      patchedCommandLine.parametersList[1] = idePortOnLocal.toString()
      patchedCommandLine.parametersList[2] = scriptPortOnLocal.toString()
      patchedCommandLine.parametersList.add(idePortOnServer)
      patchedCommandLine.parametersList.add(scriptPortOnServer)

      // Only the IDE-side port is published, bound on INADDR_ANY, with both of its port numbers
      // set to idePortOnLocal.
      val ports = listOf(DockerComposePort(INADDR_ANY, idePortOnLocal, idePortOnLocal))
      val processHandler = startDockerComposeProcess(project, patchedCommandLine, data, pathMapper, ports)

      val process = processHandler.process

      if (LOG.isDebugEnabled) {
        LOG.debug("Using communication for Python console: port $scriptPortOnLocal on IDE side, port $idePortOnLocal on pydevconsole.py side")
      }
      // When the engine address is null, the communication is given a null host, which the debug
      // message below reports as the loopback interface.
      val host: String? = dockerCloudConfiguration.dockerEngineAddress
      if (LOG.isDebugEnabled) {
        LOG.debug("Using ${host ?: "loopback interface"} address to connect to pydevconsole.py side")
      }
      // The IDE port is passed first and the script port second, in the same roles they were given
      // in the command line above.
      val pydevConsoleCommunication = PydevRemoteConsoleCommunication(project, idePortOnLocal, process, scriptPortOnLocal, host)

      val socketToLocalHostProvider = PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(data).pyRemoteSocketToLocalHostProvider
      return RemoteConsoleProcessData(processHandler, pydevConsoleCommunication, processHandler.commandLine, process, socketToLocalHostProvider)
    }
    catch (e: Exception) {
      // The original exception is kept as the cause, and its message is reused.
      throw ExecutionException(e.message, e)
    }
  }
}
