// Stand-in for the host Python plug-in's PyDebugProcess: the Python debugger of a session, its console, process
// handler and position converter.
package com.jetbrains.python.debugger;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;

/**
 * Only hands back the console, handler and converter given it; the real one also drives the Python
 * debugger.
 */
public class PyDebugProcess extends XDebugProcess {
  private final ExecutionConsole myConsole;
  private final ProcessHandler myHandler;
  private PyPositionConverter myConverter;

  public PyDebugProcess(XDebugSession session, ExecutionConsole console, ProcessHandler handler) {
    super(session);
    myConsole = console;
    myHandler = handler;
  }

  public void setPositionConverter(PyPositionConverter converter) {
    myConverter = converter;
  }

  public PyPositionConverter getPositionConverter() {
    return myConverter;
  }

  public ProcessHandler getProcessHandler() {
    return myHandler;
  }

  @Override
  public ProcessHandler doGetProcessHandler() {
    return myHandler;
  }

  @Override
  public ExecutionConsole createConsole() {
    return myConsole;
  }
}
