package com.jetbrains.python.wsl

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessRunner
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider

/**
 * How a process in WSL reaches a port here: under WSL1 the distribution shares the Windows network, so "localhost";
 * under WSL2 it runs in a VM and reaches Windows through its default gateway. The WSL version is asked once, when the
 * first socket is asked for.
 */
class PyWSLSocketProvider(private val project: Project?, private val sdkData: PyRemoteSdkAdditionalDataBase) :
  PyRemoteSocketToLocalHostProvider {
  private val host: String by lazy {
    // A failed or unreadable route query also falls back to localhost.
    if (isWsl1(project, sdkData)) "localhost" else windowsHostAddress() ?: "localhost"
  }

  /**
   * The port is passed through unchanged; only the host depends on the WSL version.
   */
  override fun getRemoteSocket(localPort: Int): Pair<String, Int> = Pair.create(host, localPort)

  /** The gateway of the default route inside the distribution ("default via 172.20.0.1 dev eth0"). */
  private fun windowsHostAddress(): String? {
    val handler = startWslProcess(project, GeneralCommandLine("ip", "route", "show", "default"), sdkData, false, patchExe = false)
    val output = CapturingProcessRunner(handler).runProcess()
    if (output.exitCode != 0) return null
    val words = output.stdout.trim().split(Regex("\\s+"))
    // Without "via", indexOf gives -1 and getOrNull(0) would return the first word, so the
    // contains check is what rejects it.
    return words.getOrNull(words.indexOf("via") + 1)?.takeIf { words.contains("via") }
  }

  override fun close() {
  }
}
