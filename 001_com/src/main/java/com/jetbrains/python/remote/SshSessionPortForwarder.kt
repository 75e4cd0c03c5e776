/*
 * Opens reverse SSH tunnels from random remote ports back to local ports over one session, and
 * records each remote port. The atomic flag makes close remove the recorded tunnels once only, and
 * every later request then fails.
 */
package com.jetbrains.python.remote

import com.intellij.openapi.util.Pair
import com.intellij.ssh.SshSession
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

internal class SshSessionPortForwarder(private val session: SshSession) : PyRemoteSocketToLocalHostProvider {

  private val isClosed = AtomicBoolean(false)

  /**
   * This is a concurrent set, because tunnels can be added while another thread iterates in close.
   */
  private val forwardedRemotePorts = ConcurrentHashMap.newKeySet<Int>()

  override fun close() {
    if (isClosed.compareAndSet(false, true)) {
      for (remotePort in forwardedRemotePorts) {
        session.safeRemoveRemoteTunnel(remotePort)
      }
    }
  }

  override fun getRemoteSocket(localPort: Int): Pair<String, Int> {
    if (isClosed.get()) {
      error("SSH session port forwarder is closed")
    }
    val remotePort = session.addRemoteTunnelWithRandomRemotePort("localhost", localPort)
    forwardedRemotePorts.add(remotePort)
    return Pair.create("localhost", remotePort)
  }
}
