// Stand-in for the Docker plug-in's DockerExecProcess: the process of a container. No engine runs here: the process
// has no output and has ended.
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.remote.RemoteProcess;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DockerExecProcess extends RemoteProcess {
  private final RemoteDockerApplicationRuntime myApplicationRuntime;

  private DockerExecProcess(RemoteDockerApplicationRuntime applicationRuntime) {
    myApplicationRuntime = applicationRuntime;
  }

  public RemoteDockerApplicationRuntime getApplicationRuntime() {
    return myApplicationRuntime;
  }

  @Override public OutputStream getOutputStream() { return OutputStream.nullOutputStream(); }

  @Override public InputStream getInputStream() { return new ByteArrayInputStream(new byte[0]); }

  @Override public InputStream getErrorStream() { return new ByteArrayInputStream(new byte[0]); }

  /**
   * Returns 0 at once, unlike Process.waitFor, which blocks until the process ends and then gives
   * its exit code.
   */
  @Override public int waitFor() { return 0; }

  @Override public int exitValue() { return 0; }

  @Override public void destroy() { }

  public static final class Factory {
    private Factory() {
    }

    public static DockerExecProcess startProcessWithRemove(RemoteDockerRuntime runtime, DockerAgentDeploymentConfigImpl config)
      throws java.io.IOException, com.intellij.remoteServer.util.ServerRuntimeException {
      return new DockerExecProcess(RemoteDockerApplicationRuntime.createWithPullImage(runtime, config));
    }
  }
}
