// Stand-in for the host Python plug-in's RemoteConsoleProcessData: a started remote console: its communication,
// command line, process and socket provider.
package com.jetbrains.python.console;

import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;

public class RemoteConsoleProcessData {
  private final PydevConsoleCommunication myCommunication;
  private final String myCommandLine;
  private final Process myProcess;
  private final PyRemoteSocketToLocalHostProvider mySocketProvider;

  public RemoteConsoleProcessData(PydevConsoleCommunication communication, String commandLine, Process process,
                                  PyRemoteSocketToLocalHostProvider socketProvider) {
    myCommunication = communication;
    myCommandLine = commandLine;
    myProcess = process;
    mySocketProvider = socketProvider;
  }

  public PydevConsoleCommunication getPydevConsoleCommunication() { return myCommunication; }

  public String getCommandLine() { return myCommandLine; }

  public Process getProcess() { return myProcess; }

  public PyRemoteSocketToLocalHostProvider getSocketProvider() { return mySocketProvider; }
}
