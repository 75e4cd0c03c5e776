// Stand-in for the host Python plug-in's PydevConsoleCommunicationClient: the IDE as the client of a console server
// at host:port.
package com.jetbrains.python.console;

import com.intellij.openapi.project.Project;

public class PydevConsoleCommunicationClient extends PydevConsoleCommunication {
  private final String myHost;
  private final int myPort;

  public PydevConsoleCommunicationClient(Project project, String host, int port, Process process) {
    myHost = host;
    myPort = port;
  }

  public void connect() {
  }

  @Override
  public String toString() {
    return "console client of " + myHost + ":" + myPort;
  }
}
