/*
 * Supplies the run state for the Python debug server configuration: the state installs a Python
 * debug console and, on start, returns a handler that wraps no operating-system process. The
 * handler learns of the debug process only through setRemoteDebugProcess. Destroying it stops that
 * process if one was set, then reports termination. Detaching only reports termination, with exit
 * code 0 and a "Server stopped." system message.
 */
package com.jetbrains.python.debugger.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.console.PyDebugConsoleBuilder;
import com.jetbrains.python.debugger.PyRemoteDebugProcess;
import com.jetbrains.python.debugger.PyRemoteDebugProcessAware;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public class PyRemoteDebugCommandLineState extends CommandLineState {
  public PyRemoteDebugCommandLineState(@NotNull final Project project, @NotNull ExecutionEnvironment env) {
    super(env);
    setConsoleBuilder(new PyDebugConsoleBuilder(project, null));
  }

  @Override
  @NotNull
  protected ProcessHandler startProcess() throws ExecutionException {
    // The handler starts with no debug process, so destroy stops nothing until
    // setRemoteDebugProcess has been called on it.
    return new PyRemoteDebugProcessHandler();
  }


  static public class PyRemoteDebugProcessHandler extends ProcessHandler implements PyRemoteDebugProcessAware {

    @Override
    protected void destroyProcessImpl() {
      // The null guard lets a handler destroyed before any debug process was attached still report
      // termination.
      if (myProcess != null) myProcess.stop();
      detachProcessImpl();
    }

    @Override
    protected void detachProcessImpl() {
      notifyProcessTerminated(0);
      notifyTextAvailable("Server stopped.\n", ProcessOutputTypes.SYSTEM);
    }

    @Override
    public boolean detachIsDefault() {
      // Returning false makes the platform destroy the handler, stopping the debug process, rather
      // than detach when the user stops the run.
      return false;
    }

    @Override
    public OutputStream getProcessInput() {
      // There is no launched process whose standard input could be written to.
      return null;
    }

    private PyRemoteDebugProcess myProcess = null;

    @Override
    public void setRemoteDebugProcess(PyRemoteDebugProcess process) {
      this.myProcess = process;
    }
  }


}
