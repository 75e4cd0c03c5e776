/*
 * Removes a remote SSH tunnel and logs any exception at debug level, so the exception does not
 * reach the caller.
 */
@file:JvmName("PySshProcessHandlerProviderKt")

package com.jetbrains.python.remote

import com.intellij.openapi.diagnostic.Logger
import com.intellij.ssh.SshSession

private const val LOCALHOST = "localhost"

internal fun SshSession.safeRemoveRemoteTunnel(remotePort: Int) {
  try {
    removeRemoteTunnel(remotePort)
  }
  catch (e: Exception) {
    Logger.getInstance(SshSessionPortForwarder::class.java)
      .debug("Failed to remove SSH remote port forwarding to the remote port $remotePort", e)
  }
}
