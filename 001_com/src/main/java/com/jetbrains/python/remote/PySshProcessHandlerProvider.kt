/*
 * Wraps only SSH processes in a remote process handler and gives it a port forwarder built on the
 * process's SSH session. Any other process yields null.
 */
package com.jetbrains.python.remote

import com.intellij.execution.process.ProcessHandler
import com.intellij.ssh.process.SshProcess
import com.jetbrains.python.run.PyCustomProcessHandlerProvider
import java.nio.charset.Charset

class PySshProcessHandlerProvider : PyCustomProcessHandlerProvider {
  override fun tryCreateProcessHandler(process: Process,
                                       commandLine: String,
                                       charset: Charset,
                                       pathMapper: PyRemotePathMapper,
                                       runWithPty: Boolean): ProcessHandler? {
    return when (process) {
      is SshProcess -> {
        val session = process.getSession()
        val portForwarder = SshSessionPortForwarder(session)
        // The command line, charset, path mapper and pty flag are passed through unchanged.
        PyRemoteProcessHandler.createProcessHandler(process, commandLine, charset, pathMapper, portForwarder, runWithPty)
      }
      else -> null
    }
  }
}
