/*
 * Wraps a Python process started through Docker Compose so that debugging and remote-run code can
 * map paths, resolve sockets and convert debugger positions through one object. Path lookups and
 * position conversion share the same path mapper. Stopping takes two steps: the first kill request
 * only tries a graceful stop, and every later request kills the process outright.
 */
package com.jetbrains.python.docker.remote

import com.google.common.net.HostAndPort
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.UnixProcessManager
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.SystemInfo
import com.intellij.remote.RemoteProcessControl
import com.intellij.util.PathMapper
import com.intellij.util.PathMappingSettings
import com.jetbrains.python.debugger.PositionConverterProvider
import com.jetbrains.python.debugger.PyDebugProcess
import com.jetbrains.python.debugger.PyPositionConverter
import com.jetbrains.python.debugger.remote.vfs.PyRemotePositionConverter
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider
import com.jetbrains.python.run.PythonProcessHandler
import java.util.concurrent.atomic.AtomicBoolean

class PyDockerComposeProcessHandler(commandLine: GeneralCommandLine, pathMapper: PyRemotePathMapper?,
                                    private val remoteSocketProvider: PyRemoteSocketToLocalHostProvider) : PythonProcessHandler(
  commandLine), RemoteProcessControl, PositionConverterProvider {
  /**
   * A null mapper is replaced by a fresh PyRemotePathMapper, so getMappingSettings and
   * createPositionConverter always get a non-null mapper.
   */
  private val pathMapper: PyRemotePathMapper = pathMapper ?: PyRemotePathMapper()
  private val fileMappings: MutableList<PathMappingSettings.PathMapping> = ArrayList()
  /**
   * Starts true and is switched to false by the first killProcess call; it is never reset.
   */
  private val isFirstKillProcessInvocation = AtomicBoolean(true)

  override fun getMappingSettings(): PathMapper = pathMapper

  override fun getRemoteSocket(localPort: Int): Pair<String, Int> = remoteSocketProvider.getRemoteSocket(localPort)

  /**
   * The remote port is reused unchanged on localhost, so remote port 5678 becomes localhost:5678
   * and no tunnel is opened.
   */
  override fun getLocalTunnel(remotePort: Int): HostAndPort {
    return HostAndPort.fromParts("localhost", remotePort)
  }

  override fun getFileMappings(): MutableList<PathMappingSettings.PathMapping> {
    return fileMappings
  }

  override fun createPositionConverter(debugProcess: PyDebugProcess): PyPositionConverter {
    return PyRemotePositionConverter(debugProcess, pathMapper)
  }

  override fun destroyProcessGracefully(): Boolean {
    return if (SystemInfo.isWindows) {
      super.destroyProcessGracefully()
    }
    else if (SystemInfo.isUnix) {
      // Sends SIGINT to the process id and reports true right away, without waiting to see whether
      // the process exits.
      UnixProcessManager.sendSignal(UnixProcessManager.getProcessId(process), UnixProcessManager.SIGINT)
      true
    }
    else {
      // On systems that are neither Windows nor Unix, no graceful stop is tried.
      false
    }
  }

  override fun killProcess() {
    // compareAndSet lets exactly one call, even among concurrent ones, take the graceful path. Its
    // Boolean result is ignored, so a second killProcess call is what force-kills a process that
    // ignored the interrupt.
    if (isFirstKillProcessInvocation.compareAndSet(true, false)) {
      destroyProcessGracefully()
    }
    else {
      super.killProcess()
    }
  }
}
