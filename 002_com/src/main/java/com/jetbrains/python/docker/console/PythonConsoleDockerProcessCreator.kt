/*
 * Runs a Python console inside a Docker container, starting from a prepared local command line. It
 * copies the command line's parameters, environment and working directory into a new one. It then
 * replaces the first parameter with the runner script under the interpreter's helpers path and
 * fills parameters 1 and 2 with two newly found free ports. The container settings (the project
 * mounted at /opt/project and the console's port published) travel to PyDockerProcessUtil as user
 * data on the command line. The started process is then paired with a
 * PydevRemoteConsoleCommunication, and failures from the port search onward are rethrown as
 * ExecutionException.
 */
package com.jetbrains.python.docker.console

import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.remote.DockerContainerSettings
import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.docker.remote.DockerCredentialsType
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.remote.CredentialsType
import com.intellij.remote.RemoteProcess
import com.intellij.util.net.NetUtils
import com.jetbrains.python.console.PydevRemoteConsoleCommunication
import com.jetbrains.python.console.PythonConsoleRemoteProcessCreator
import com.jetbrains.python.console.RemoteConsoleProcessData
import com.jetbrains.python.debugger.PySourcePosition
import com.jetbrains.python.docker.INADDR_ANY
import com.jetbrains.python.docker.PyDockerProcessUtil
import com.jetbrains.python.docker.getDockerCloudConfiguration
import com.jetbrains.python.docker.getDockerEngineAddress
import com.jetbrains.python.docker.getHostAddress
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import java.io.File

class PythonConsoleDockerProcessCreator : PythonConsoleRemoteProcessCreator<DockerCredentialsHolder> {

  override fun getCredentialsType(): CredentialsType<DockerCredentialsHolder> {
    return DockerCredentialsType.getInstance() as CredentialsType<DockerCredentialsHolder>
  }

  override fun createRemoteConsoleProcess(commandLine: GeneralCommandLine, pathMapper: PyRemotePathMapper, project: Project, data: PyRemoteSdkAdditionalDataBase, runnerFileFromHelpers: String, credentials: DockerCredentialsHolder, scriptPort: Int, idePort: Int): RemoteConsoleProcessData {
    val command = commandLine.parametersList.array
    val env = commandLine.environment
    val workDir = commandLine.workDirectory
    val newCommandLine = GeneralCommandLine()
    newCommandLine.workDirectory = workDir
    newCommandLine.withParameters(*command)
    newCommandLine.environment.putAll(env)
    // The runner path is written in Windows or Unix style to match the interpreter path, since
    // that path is used inside the container.
    newCommandLine.parametersList[0] = PythonRemoteInterpreterManager.toSystemDependent(File(data.helpersPath, runnerFileFromHelpers).path,
                                                                                       PySourcePosition.isWindowsPath(data.interpreterPath))

    try {
      // The first port becomes the IDE-side server port and the second the console-side client
      // port, as the debug log below reports.
      val ports = NetUtils.findAvailableSocketPorts(2)

      val dockerConfiguration = getDockerCloudConfiguration(credentials)
      val hostAddress = getHostAddress(dockerConfiguration)
      val serverPort = ports[0]
      val clientPort = ports[1]

      // Slots 1 and 2 are overwritten, not inserted, so the incoming command line must already
      // hold at least three parameters, with the client port before the server port.
      val clientPortsParamIndex = 1
      newCommandLine.parametersList[clientPortsParamIndex] = "$clientPort"
      val serverPortParamIndex = 2
      newCommandLine.parametersList[serverPortParamIndex] = "$serverPort"
      val clientHost = INADDR_ANY
      val serverHost = hostAddress
      // The two hosts are appended after all existing parameters, client host first.
      newCommandLine.parametersList.add(clientHost)
      newCommandLine.parametersList.add(serverHost)
      val dockerContainerSettings = DockerContainerSettings()
      dockerContainerSettings.volumeBindings = createDefaultVolumeBindings(project)
      // Only the client port is published, so the IDE can reach the console at that port on the
      // engine address.
      dockerContainerSettings.portBindings = createPythonConsolePortBindings(clientPort)
      // The settings must be attached before startDockerProcess, which receives them only through
      // this user-data key.
      newCommandLine.putUserData(DockerContainerSettings.KEY, dockerContainerSettings)

      val connectionData = PyDockerProcessUtil.getPyDockerProcessConnectionData(data)

      val processHandler = PyDockerProcessUtil.startDockerProcess(project, connectionData, newCommandLine, pathMapper)
      val process = processHandler.process
      // A process that is not a RemoteProcess fails this cast, and the catch below turns that
      // failure into an ExecutionException.
      val remoteProcess = process as RemoteProcess

      if (LOG.isDebugEnabled) LOG.debug("Using communication for Python console: port $serverPort on IDE side, port $clientPort on pydevconsole.py side")
      val address = getDockerEngineAddress(dockerConfiguration)
      // A null engine address is logged as the loopback interface and is passed on unchanged to
      // the communication.
      if (LOG.isDebugEnabled) LOG.debug("Using ${address ?: "loopback interface"} address to connect to pydevconsole.py side")

      val consoleCommunication = PydevRemoteConsoleCommunication(project, clientPort, remoteProcess, serverPort, address)

      return RemoteConsoleProcessData(processHandler, consoleCommunication)
    }
    catch (e: Exception) {
      throw ExecutionException(e.message, e)
    }
  }

  /**
   * Builds one binding that maps the same port number on the host, on all interfaces, to the
   * container, e.g. 50123 to 50123.
   */
  private fun createPythonConsolePortBindings(pythonConsolePort: Int): List<DockerPortBindingImpl> {
    val dockerPortBinding = DockerPortBindingImpl()
    dockerPortBinding.hostIp = INADDR_ANY
    dockerPortBinding.hostPort = pythonConsolePort
    dockerPortBinding.containerPort = pythonConsolePort
    return arrayListOf(dockerPortBinding)
  }

  private fun createDefaultVolumeBindings(project: Project): java.util.ArrayList<DockerVolumeBindingImpl> {
    // The project's base directory, which may be null, is mounted at /opt/project in the
    // container.
    val dockerVolumeBinding = DockerVolumeBindingImpl("/opt/project", project.basePath, false)
    return arrayListOf(dockerVolumeBinding)
  }

  companion object {
    private val LOG = Logger.getInstance(PythonConsoleDockerProcessCreator::class.java.name)
  }
}
