// Stand-in for the IDE host's XDebugProcess: the debugger side of a session.
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;

public abstract class XDebugProcess {
  private final XDebugSession mySession;

  protected XDebugProcess(XDebugSession session) {
    mySession = session;
  }

  public XDebugSession getSession() {
    return mySession;
  }

  public void sessionInitialized() {
  }

  public abstract ProcessHandler doGetProcessHandler();

  public abstract ExecutionConsole createConsole();

  public void stop() {
  }
}
