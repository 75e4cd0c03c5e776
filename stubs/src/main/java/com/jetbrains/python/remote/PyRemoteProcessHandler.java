// Stand-in for the host Python plug-in's PyRemoteProcessHandler: the handler of a Python process on a remote machine;
// the debugger, console and profiler reach back to the IDE through its socket provider.
package com.jetbrains.python.remote;

import com.intellij.execution.process.ProcessHandler;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class PyRemoteProcessHandler extends ProcessHandler {
  private final Process myProcess;
  private final String myCommandLine;
  private final PyRemotePathMapper myPathMapper;
  private final PyRemoteSocketToLocalHostProvider mySocketProvider;

  private PyRemoteProcessHandler(Process process, String commandLine, PyRemotePathMapper pathMapper,
                                 PyRemoteSocketToLocalHostProvider socketProvider) {
    myProcess = process;
    myCommandLine = commandLine;
    myPathMapper = pathMapper;
    mySocketProvider = socketProvider;
  }

  public static PyRemoteProcessHandler createProcessHandler(Process process, String commandLine, Charset charset,
                                                            PyRemotePathMapper pathMapper,
                                                            PyRemoteSocketToLocalHostProvider socketProvider, boolean runWithPty) {
    // The charset and runWithPty arguments are ignored in this stub; the plug-in uses the charset
    // to decode the process output.
    return new PyRemoteProcessHandler(process, commandLine, pathMapper, socketProvider);
  }

  /** The handler of a process whose command line runs the interpreter at fullInterpreterPath. */
  public static PyRemoteProcessHandler createProcessHandler(Process process, String fullInterpreterPath,
                                                            com.intellij.execution.configurations.GeneralCommandLine commandLine,
                                                            PyRemotePathMapper pathMapper,
                                                            PyRemoteSocketToLocalHostProvider socketProvider) {
    return new PyRemoteProcessHandler(process, String.join(" ", commandLine.getCommandLineList(fullInterpreterPath)), pathMapper,
                                      socketProvider);
  }

  public Process getProcess() { return myProcess; }

  public String getCommandLine() { return myCommandLine; }
  public PyRemotePathMapper getMappingSettings() { return myPathMapper; }
  public PyRemoteSocketToLocalHostProvider getRemoteSocketToLocalHostProvider() { return mySocketProvider; }

  /**
   * This stub never reads the process output and reports termination only from destroy (exit code
   * -1) or detach (0), while the plug-in's handler streams output to listeners and reports the
   * real exit code when the process ends by itself.
   */
  @Override
  protected void destroyProcessImpl() {
    myProcess.destroy();
    mySocketProvider.close();
    notifyProcessTerminated(-1);
  }

  @Override
  protected void detachProcessImpl() {
    notifyProcessTerminated(0);
  }

  @Override
  public boolean detachIsDefault() {
    return false;
  }

  @Override
  public OutputStream getProcessInput() {
    return myProcess.getOutputStream();
  }
}
