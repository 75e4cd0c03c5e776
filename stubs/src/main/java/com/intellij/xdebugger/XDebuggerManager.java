// Stand-in for the IDE host's XDebuggerManager: starts debug sessions; the session's tab shows the process's console.
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

/**
 * Unlike the platform's per-project service, getInstance builds a new manager each call, and
 * startSession opens no debugger tab, just linking session and process.
 */
public class XDebuggerManager {
  private final Project myProject;

  private XDebuggerManager(Project project) {
    myProject = project;
  }

  public static XDebuggerManager getInstance(Project project) {
    return new XDebuggerManager(project);
  }

  public XDebugSession startSession(ExecutionEnvironment environment, XDebugProcessStarter starter) throws ExecutionException {
    String name = environment.getRunProfile().getName();
    XDebugSession[] holder = new XDebugSession[1];
    XDebugProcess[] process = new XDebugProcess[1];
    holder[0] = new XDebugSession() {
      @Override public Project getProject() { return myProject; }
      @Override public XDebugProcess getDebugProcess() { return process[0]; }
      @Override public void stop() { process[0].stop(); }
      @Override public RunContentDescriptor getRunContentDescriptor() {
        return new RunContentDescriptor(process[0].createConsole(), process[0].doGetProcessHandler(), null, name, null);
      }
    };
    process[0] = starter.start(holder[0]);
    process[0].sessionInitialized();
    return holder[0];
  }
}
