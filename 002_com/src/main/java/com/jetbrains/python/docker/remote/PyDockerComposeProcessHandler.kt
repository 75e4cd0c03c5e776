/*
 * A process handler for Python runs under Docker Compose that also serves the debugger with path
 * mapping, remote socket lookup, local tunnels and position conversion. Both constructors replace
 * a null path mapper with an empty PyRemotePathMapper, so the mapping settings and position
 * converter always have one. Stopping on Unix sends SIGINT to the process, and a repeated kill
 * request falls through to the base kill.
 */
package com.jetbrains.python.docker.remote

import com.google.common.net.HostAndPort
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.UnixProcessManager
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.SystemInfo
import com.intellij.remote.RemoteProcessControl
import com.intellij.remote.RemoteSdkException
import com.intellij.remote.Tunnelable
import com.intellij.util.PathMapper
import com.intellij.util.PathMappingSettings
import com.jetbrains.python.debugger.PositionConverterProvider
import com.jetbrains.python.debugger.PyDebugProcess
import com.jetbrains.python.debugger.PyPositionConverter
import com.jetbrains.python.debugger.remote.vfs.PyRemotePositionConverter
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider
import com.jetbrains.python.run.PythonProcessHandler
import java.nio.charset.Charset
import java.util.concurrent.atomic.AtomicBoolean

class PyDockerComposeProcessHandler : PythonProcessHandler, RemoteProcessControl, PositionConverterProvider {

  @Deprecated("Use another constructor")
  constructor(process: Process,
              commandLine: String,
              charset: Charset,
              pathMapper: PyRemotePathMapper?,
              remoteSocketProvider: PyRemoteSocketToLocalHostProvider) : super(process, commandLine, charset) {
    this.remoteSocketProvider = remoteSocketProvider
    this.pathMapper = pathMapper ?: PyRemotePathMapper()
  }

  constructor (commandLine: GeneralCommandLine, pathMapper: PyRemotePathMapper?,
               remoteSocketProvider: PyRemoteSocketToLocalHostProvider) : super(commandLine, true) {
    this.remoteSocketProvider = remoteSocketProvider
    this.pathMapper = pathMapper ?: PyRemotePathMapper()
  }

  override fun getMappingSettings(): PathMapper {
    return pathMapper
  }

  /**
   * Opens a tunnel from the remote port to the local port on localhost only when the process
   * supports tunnels; otherwise the call does nothing, and a RemoteSdkException is rethrown
   * unchecked.
   */
  fun addRemoteForwarding(remotePort: Int, localPort: Int) {
    try {
      if (process is Tunnelable) {
        (process as Tunnelable).addRemoteTunnel(remotePort, "localhost", localPort)
      }
    }
    catch (e: RemoteSdkException) {
      throw RuntimeException(e)
    }

  }

  override fun getRemoteSocket(localPort: Int): Pair<String, Int> {
    return remoteSocketProvider.getRemoteSocket(localPort)
  }

  /**
   * The port is kept and the host is fixed, so remote port 5678 maps to localhost:5678.
   */
  override fun getLocalTunnel(remotePort: Int): HostAndPort {
    return HostAndPort.fromParts("localhost", remotePort)
  }
  override fun getFileMappings(): List<PathMappingSettings.PathMapping> {
    return fileMappings
  }
  override fun createPositionConverter(debugProcess: PyDebugProcess): PyPositionConverter {
    return PyRemotePositionConverter(debugProcess, pathMapper)
  }

  /**
   * On Unix this returns true right after sending SIGINT, without waiting for the process to exit.
   * On systems other than Windows or Unix it returns false.
   */
  override fun destroyProcessGracefully(): Boolean {
    if (SystemInfo.isWindows) {
      return super.destroyProcessGracefully()
    }
    else if (SystemInfo.isUnix) {
      val pid = UnixProcessManager.getProcessId(process)
      UnixProcessManager.sendSignal(pid, UnixProcessManager.SIGINT)
      return true
    }
    else {
      return false
    }
  }

  // The first kill request tries a graceful stop, later ones kill the process
  override fun killProcess() {
    // compareAndSet ensures that exactly one call takes the graceful path, even when several
    // threads request a kill at once.
    if (isFirstKillProcessInvocation.compareAndSet(true, false)) {
      destroyProcessGracefully()
    } else {
      super.killProcess()
    }
  }

  private val fileMappings: List<PathMappingSettings.PathMapping> = ArrayList()

  private val remoteSocketProvider: PyRemoteSocketToLocalHostProvider
  private val pathMapper: PyRemotePathMapper
  private val isFirstKillProcessInvocation: AtomicBoolean = AtomicBoolean(true)

}
