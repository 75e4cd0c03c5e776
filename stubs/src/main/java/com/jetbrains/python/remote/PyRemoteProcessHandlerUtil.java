// Stand-in for the host Python plug-in's PyRemoteProcessHandlerUtil: starts a command on a remote SDK's machine over
// SSH. No SSH client runs in the stand-in host, so starting fails with an ExecutionException.
package com.jetbrains.python.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;
import com.intellij.ssh.process.SshProcess;

public final class PyRemoteProcessHandlerUtil {
  private PyRemoteProcessHandlerUtil() {
  }

  public static Result startRemoteProcess(Project project, GeneralCommandLine commandLine, PyRemoteSdkAdditionalDataBase data,
                                          PyRemotePathMapper pathMapper) throws ExecutionException {
    throw new ExecutionException("Cannot start " + commandLine.getCommandLineString() + " on " + data.getSdkId() +
                                 ": no SSH client in the stand-in host");
  }

  /** A started remote process and its handler. */
  public static final class Result {
    private final PyRemoteProcessHandler myHandler;
    private final SshProcess myProcess;

    public Result(PyRemoteProcessHandler handler, SshProcess process) {
      myHandler = handler;
      myProcess = process;
    }

    public PyRemoteProcessHandler getHandler() { return myHandler; }
    public SshProcess getProcess() { return myProcess; }
  }
}
