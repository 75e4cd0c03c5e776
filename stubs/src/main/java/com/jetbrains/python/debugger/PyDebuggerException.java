// Stand-in for the host Python plug-in's PyDebuggerException: a failed request to the debugged process.
package com.jetbrains.python.debugger;

public class PyDebuggerException extends Exception {
  public PyDebuggerException(String message) {
    super(message);
  }
}
