/*
 * Tests reverse tunnels for a Python process run over SSH. A fake SSH session hands out remote
 * ports from 40000 upward and logs every tunnel added or removed; removing port 40001 throws. The
 * process handler provider must ignore a local process and wrap the SSH one in a remote handler.
 * Each socket request must open a new tunnel. After the process is destroyed and the socket
 * provider closed, every tunnel must be removed exactly once, and later requests refused.
 */
package com.jetbrains.python.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.intellij.openapi.util.Pair;
import com.intellij.ssh.SshSession;
import com.intellij.ssh.process.SshProcess;
import com.jetbrains.python.run.PyCustomProcessHandlerProvider;
import com.jetbrains.pythonpro.HostFixture;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** A Python process over SSH reaches the IDE's ports through reverse tunnels of its session, removed when it ends. */
class SshPortForwardingTest {
  @Test
  void remoteProcessGetsTunnelsBackThatAreRemovedOnce() throws Exception {
    List<String> log = new ArrayList<>();
    SshSession session = new SshSession() {
      // Counter for handed-out remote ports: the first tunnel gets 40000 and the second gets
      // 40001.
      int next = 40000;

      @Override
      public int addRemoteTunnelWithRandomRemotePort(String host, int localPort) {
        log.add("add " + host + ":" + localPort + " <- " + next);
        return next++;
      }

      @Override
      public void removeRemoteTunnel(int remotePort) throws Exception {
        log.add("remove " + remotePort);
        // The failing removal must not escape destroyProcess or close, since the test would fail
        // there. The other tunnel must still be removed.
        if (remotePort == 40001) throw new Exception("already gone");
      }
    };
    SshProcess process = new SshProcess() {
      @Override public SshSession getSession() { return session; }
      @Override public OutputStream getOutputStream() { return OutputStream.nullOutputStream(); }
      @Override public InputStream getInputStream() { return InputStream.nullInputStream(); }
      @Override public InputStream getErrorStream() { return InputStream.nullInputStream(); }
      @Override public int waitFor() { return 0; }
      @Override public int exitValue() { return 0; }
      @Override public void destroy() { }
    };
    HostFixture.project();
    PyCustomProcessHandlerProvider provider = PyCustomProcessHandlerProvider.EP_NAME.getExtensionList().get(0);
    // A plain local process is not an SSH process, so the provider returns null instead of a
    // handler.
    assertNull(provider.tryCreateProcessHandler(new ProcessBuilder("true").start(), "true", StandardCharsets.UTF_8,
                                                new PyRemotePathMapper(), false));

    PyRemoteProcessHandler handler = (PyRemoteProcessHandler)provider.tryCreateProcessHandler(
      process, "python3 -m pydevd", StandardCharsets.UTF_8, new PyRemotePathMapper(), false);
    PyRemoteSocketToLocalHostProvider sockets = handler.getRemoteSocketToLocalHostProvider();
    // Two requests for the same local port 5678 give two separate tunnels, 40000 and 40001. No
    // tunnel is reused.
    assertEquals(Pair.create("localhost", 40000), sockets.getRemoteSocket(5678));
    assertEquals(Pair.create("localhost", 40001), sockets.getRemoteSocket(5678));
    // Both destroyProcess and close run, yet the log must show each port removed only once. The
    // log is sorted because the order of removal is not fixed.
    handler.destroyProcess();
    sockets.close();
    assertEquals(List.of("add localhost:5678 <- 40000", "add localhost:5678 <- 40001", "remove 40000", "remove 40001"),
                 log.stream().sorted().toList());
    // Once closed, the socket provider refuses new tunnels with IllegalStateException.
    assertThrows(IllegalStateException.class, () -> sockets.getRemoteSocket(5678));
  }
}
