// Stand-in for the host Python plug-in's PyRemoteDebugProcess: the debug server. It tells the user the settrace call,
// waits on its server socket for the Python process (pydevd) to connect and reports the connection; the debugger
// protocol itself is not spoken here.
package com.jetbrains.python.debugger;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.xdebugger.XDebugSession;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class PyRemoteDebugProcess extends PyDebugProcess {
  private final ServerSocket myServerSocket;
  private final String mySettraceCall;
  private volatile Socket myClient;
  private Thread myWaiter;

  public PyRemoteDebugProcess(XDebugSession session, ServerSocket serverSocket, ExecutionConsole console, ProcessHandler handler,
                              String settraceCall) {
    super(session, console, handler);
    myServerSocket = serverSocket;
    mySettraceCall = settraceCall;
  }

  public int getLocalPort() {
    return myServerSocket.getLocalPort();
  }

  @Override
  public void sessionInitialized() {
    ProcessHandler handler = getProcessHandler();
    if (handler instanceof PyRemoteDebugProcessAware aware) aware.setRemoteDebugProcess(this);
    handler.startNotify();
    handler.notifyTextAvailable("Starting debug server at port " + getLocalPort() + "\n", ProcessOutputTypes.SYSTEM);
    handler.notifyTextAvailable("Use the following code to connect to the debugger:\n" + mySettraceCall + "\n", ProcessOutputTypes.SYSTEM);
    handler.notifyTextAvailable("Waiting for process connection...\n", ProcessOutputTypes.SYSTEM);
    Thread waiter = myWaiter = new Thread(() -> {
      try {
        myClient = myServerSocket.accept();
        handler.notifyTextAvailable("Connected to pydev debugger from " + myClient.getInetAddress().getHostAddress() + "\n",
                                    ProcessOutputTypes.SYSTEM);
      }
      catch (IOException ignored) {
        // the server was stopped before anyone connected
      }
    }, "PyRemoteDebugProcess waiter");
    waiter.setDaemon(true);
    waiter.start();
  }

  public boolean isConnected() {
    return myClient != null;
  }

  @Override
  public void stop() {
    try {
      myServerSocket.close();
      // the socket is closed for good only once a running accept() has returned
      if (myWaiter != null) myWaiter.join(5000);
      if (myClient != null) myClient.close();
    }
    catch (IOException ignored) {
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
