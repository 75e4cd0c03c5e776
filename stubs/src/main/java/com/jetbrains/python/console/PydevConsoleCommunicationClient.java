// Stand-in for the host Python plug-in's PydevConsoleCommunicationClient: connects to a console script listening on a
// port.
package com.jetbrains.python.console;

import com.intellij.openapi.project.Project;

public class PydevConsoleCommunicationClient extends PydevConsoleCommunication {
  private final String myHost;
  private final int myPort;

  public PydevConsoleCommunicationClient(Project project, String host, int port, Process process) {
    myHost = host;
    myPort = port;
  }

  /**
   * Empty in this stub; the plug-in's opens the connection.
   */
  public void connect() {
  }

  public String getHost() { return myHost; }
  public int getPort() { return myPort; }
  @Override
  public String toString() {
    return "console client of " + myHost + ":" + myPort;
  }
}
