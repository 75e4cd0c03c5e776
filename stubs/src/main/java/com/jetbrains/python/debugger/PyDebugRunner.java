// Stand-in for the host Python plug-in's PyDebugRunner: the Python console's wiring into a debug session (none here).
package com.jetbrains.python.debugger;

import com.intellij.execution.ExecutionResult;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugSession;

public class PyDebugRunner {
  /**
   * Empty here; the host's version sets up the debug console.
   */
  public static void createConsoleCommunicationAndSetupActions(Project project, ExecutionResult result, PyDebugProcess debugProcess,
                                                               XDebugSession session) {
  }
}
