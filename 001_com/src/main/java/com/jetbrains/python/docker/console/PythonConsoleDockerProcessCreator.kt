/*
 * Starts a Python console server inside a Docker container and connects the IDE to it over one TCP
 * port. createRemoteConsoleProcess picks a free port, lets PydevConsoleCli set the console script
 * up in server mode on it, and copies the command line with the runner script swapped in. It then
 * attaches container settings that mount the project and publish that port, and starts the process
 * through PyDockerProcessUtil. After waiting for the server, it connects a
 * PydevConsoleCommunicationClient to the engine host on the same port. Any failure along this path
 * is rethrown as an ExecutionException.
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
import com.jetbrains.python.console.PydevConsoleCli
import com.jetbrains.python.console.PydevConsoleCommunicationClient
import com.jetbrains.python.console.PythonConsoleRemoteProcessCreator
import com.jetbrains.python.console.RemoteConsoleProcessData
import com.jetbrains.python.debugger.PySourcePosition
import com.jetbrains.python.docker.PyDockerProcessUtil
import com.jetbrains.python.docker.getDockerCloudConfiguration
import com.jetbrains.python.docker.getDockerEngineAddress
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteProcessHandler
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import java.io.File

/**
 * Tied to Docker credentials through getCredentialsType; createRemoteConsoleProcess is where the
 * work happens.
 */
class PythonConsoleDockerProcessCreator : PythonConsoleRemoteProcessCreator<DockerCredentialsHolder> {
  companion object {
    private val LOG = Logger.getInstance(PythonConsoleDockerProcessCreator::class.java.name)
  }

  override fun getCredentialsType(): CredentialsType<DockerCredentialsHolder> = DockerCredentialsType.getInstance()

  override fun createRemoteConsoleProcess(commandLine: GeneralCommandLine,
                                          pathMapper: PyRemotePathMapper,
                                          project: Project,
                                          data: PyRemoteSdkAdditionalDataBase,
                                          runnerFileFromHelpers: String,
                                          credentials: DockerCredentialsHolder): RemoteConsoleProcessData {
    // The same number is used as the container port, the published host port and the port the
    // client dials, so one value links all three.
    val clientPort: Int = NetUtils.findAvailableSocketPort()
    // This runs before the copy below, so whatever it writes into commandLine's parameters or
    // environment is carried into patchedCommandLine.
    PydevConsoleCli.setupPythonConsoleScriptInServerMode(commandLine, data, clientPort)


    // copy the command line and point its first parameter at the runner script inside the helpers
    val command = commandLine.parametersList.array
    val env = commandLine.environment
    val workDirectory = commandLine.workDirectory
    val patchedCommandLine = GeneralCommandLine()
    patchedCommandLine.workDirectory = workDirectory
    patchedCommandLine.withParameters(*command)
    patchedCommandLine.environment.putAll(env)
    // Separators follow the interpreter's platform, as judged by isWindowsPath on interpreterPath,
    // not the IDE's platform.
    patchedCommandLine.parametersList.set(0, PythonRemoteInterpreterManager.toSystemDependent(File(data.helpersPath, runnerFileFromHelpers).path, PySourcePosition.isWindowsPath(
      data.interpreterPath)))

    try {
      val cloudConfiguration = getDockerCloudConfiguration(credentials.accountName)
      val engineAddress = getDockerEngineAddress(cloudConfiguration)
      val containerSettings = DockerContainerSettings()
      containerSettings.volumeBindings = createDefaultVolumeBindings(project)
      containerSettings.portBindings = createPythonConsolePortBindings(clientPort).onEach { binding ->
        if (engineAddress == null || NetUtils.isLocalhost(engineAddress)) {
          binding.hostIp = "127.0.0.1"
        }
      }
      // The container settings travel as user data on the command line. They have to be attached
      // before startDockerProcess receives it.
      patchedCommandLine.putUserData(DockerContainerSettings.KEY, containerSettings)

      val connectionData = PyDockerProcessUtil.getPyDockerProcessConnectionData(data)
      val pyRemoteProcessHandler: PyRemoteProcessHandler = PyDockerProcessUtil.startDockerProcess(project, connectionData, patchedCommandLine, pathMapper)
      // If the handler's process is not a RemoteProcess, this cast throws. The catch below then
      // turns that into an ExecutionException.
      val remoteProcess = pyRemoteProcessHandler.process as RemoteProcess
      if (LOG.isDebugEnabled) {
        LOG.debug("Using communication for Python console: port " + clientPort + " on pydevconsole.py side")
      }

      // Connecting before the server inside the container listens would fail, so waiting must come
      // first.
      PydevConsoleCli.waitForPythonConsoleServerToBeStarted(remoteProcess)

      // A null engine address falls back to localhost, which matches the loopback binding chosen
      // above.
      val dockerHost = engineAddress ?: "localhost"
      if (LOG.isDebugEnabled) {
        LOG.debug("Using $dockerHost address to connect to pydevconsole.py side")
      }

      val client: PydevConsoleCommunicationClient = PydevConsoleCommunicationClient(project, dockerHost, clientPort, remoteProcess)
      client.connect()
      // The handler's command line is returned rather than patchedCommandLine, along with its
      // socket provider.
      return RemoteConsoleProcessData(client, pyRemoteProcessHandler.commandLine, remoteProcess,
                                      pyRemoteProcessHandler.remoteSocketToLocalHostProvider)
    }
    catch (e: Exception) {
      // Every exception, including cast and connection errors, is wrapped here while keeping its
      // message and cause.
      throw ExecutionException(e.message, e)
    }
  }

  private fun createPythonConsolePortBindings(pythonConsolePort: Int): List<DockerPortBindingImpl> {
    val portBinding = DockerPortBindingImpl()
    portBinding.hostIp = "0.0.0.0"
    portBinding.hostPort = pythonConsolePort
    portBinding.containerPort = pythonConsolePort
    return arrayListOf(portBinding)
  }

  private fun createDefaultVolumeBindings(project: Project): ArrayList<DockerVolumeBindingImpl> {
    // Mounts the project's base directory at /opt/project in the container.
    val defaultVolume =  DockerVolumeBindingImpl("/opt/project", project.basePath, false)
    return arrayListOf(defaultVolume)
  }
}
