/*
 * Starts a Python console on a remote host and connects the IDE to it through SSH tunnels.
 * createRemoteConsoleProcess starts the console script in server mode, reads back the port it
 * listens on, forwards a local port to it, and connects a communication client through that
 * tunnel. createRemoteTunnel works the other way, exposing a local port on the remote machine. It
 * caches one forwarded remote port per SSH session, so repeated calls on the same live session
 * reuse that forwarding.
 */
package com.jetbrains.python.remote.console

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.ssh.SshException
import com.intellij.ssh.SshSession
import com.intellij.ssh.connectionBuilder
import com.intellij.util.net.NetUtils
import com.jetbrains.python.console.PydevConsoleCommunication
import com.jetbrains.python.console.PydevConsoleCommunicationClient
import com.jetbrains.python.console.PydevConsoleRunnerImpl
import com.jetbrains.python.console.PythonConsoleRemoteProcessCreator
import com.jetbrains.python.console.RemoteConsoleProcessData
import com.jetbrains.python.console.setupPythonConsoleScriptInServerMode
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteProcessHandlerUtil
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase

import java.io.IOException
import java.util.Collections
import java.util.WeakHashMap

/**
 * Creates Python console for remote ssh interpreters.
 */
abstract class PythonConsoleSshProcessCreatorBase<T> : PythonConsoleRemoteProcessCreator<T> {
  private val LOG: Logger = Logger.getInstance(javaClass)
  /**
   * Weak keys let unreferenced sessions drop out, and the synchronized wrapper guards each single
   * map operation.
   */
  private val remotePortForwardings: MutableMap<SshSession, Int> = Collections.synchronizedMap(WeakHashMap<SshSession, Int>())

  override fun createRemoteConsoleProcess(commandLine: GeneralCommandLine,
                                          pathMapper: PyRemotePathMapper,
                                          project: Project,
                                          data: PyRemoteSdkAdditionalDataBase,
                                          runnerFileFromHelpers: String,
                                          credentials: T): RemoteConsoleProcessData {
    val localPort = NetUtils.findAvailableSocketPort()
    // Server mode makes the remote script listen on a port, which is then read back from the
    // started process.
    commandLine.setupPythonConsoleScriptInServerMode(data)
    return try {
      val result = PyRemoteProcessHandlerUtil.startRemoteProcess(project, commandLine, data, pathMapper)
      val handler = result.handler
      val remoteProcess = result.process
      val remotePort = PydevConsoleRunnerImpl.getRemotePortFromProcess(remoteProcess)
      // Connections to localPort here reach remotePort on the remote side's localhost.
      remoteProcess.addLocalTunnel(localPort, "localhost", remotePort)
      if (LOG.isDebugEnabled) {
        LOG.debug("Using tunneled communication for Python console: port " + localPort + " (=> " + remotePort + ") on pydevconsole.py side")
      }
      val communicationClient = PydevConsoleCommunicationClient(project, "localhost", localPort, remoteProcess)
      // Connecting inside the try means a failed handshake is wrapped like any other startup
      // error.
      communicationClient.connect()
      val communication: PydevConsoleCommunication = communicationClient
      RemoteConsoleProcessData(communication, handler.commandLine, handler.process, handler.remoteSocketToLocalHostProvider)
    }
    catch (e: Exception) {
      // Every failure, including tunnel and connect errors, becomes an ExecutionException that
      // keeps the original as its cause.
      throw ExecutionException(e.message, e)
    }
  }

  /**
   * Create remote tunnel from some port in remote machine to localPort on local machine.
   * Return allocated port.
   *
   * @param data ssh connection
   * @param localPort port in local machine
   * @return allocated port in remote machine
   */
  @Throws(IOException::class)
  override fun createRemoteTunnel(project: Project, data: PyRemoteSdkAdditionalDataBase, localPort: Int): Int {
    return try {
      // Entries for disconnected sessions are dropped first, so dead sessions do not pile up in
      // the cache.
      remotePortForwardings.keys.removeIf { s: SshSession -> !s.isConnected }
      val credentials = data.getRemoteSdkCredentials(project, false)
      val session = credentials.connectionBuilder(project).connect()
      // A session already in the map keeps its first port. If one call forwards local port 4000
      // and a later call on the same session passes 5000, the later call gets back the remote port
      // that leads to 4000.
      remotePortForwardings.computeIfAbsent(session) { session.addRemoteTunnelWithRandomRemotePort("localhost", localPort) }!!
    }
    catch (e: SshException) {
      // SSH errors are rethrown as IOException, matching the declared @Throws.
      throw IOException(e.message, e)
    }
  }
}
