// Stand-in for the host Python plug-in's PyRemoteDebugProcessAware: a process handler told its remote debug process.
package com.jetbrains.python.debugger;

public interface PyRemoteDebugProcessAware {
  void setRemoteDebugProcess(PyRemoteDebugProcess process);
}
