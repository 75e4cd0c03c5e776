// Stand-in for the IDE host's OSProcessHandler: starts the command line's process; from startNotify on, its
// output goes to the listeners and its end is reported.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class OSProcessHandler extends BaseOSProcessHandler {
  private final Process myProcess;
  private final String myCommandLine;

  public OSProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    myProcess = commandLine.createProcess();
    myCommandLine = commandLine.getCommandLineString();
  }

  public Process getProcess() {
    return myProcess;
  }

  public String getCommandLine() {
    return myCommandLine;
  }

  @Override
  public void startNotify() {
    super.startNotify();
    notifyTextAvailable(myCommandLine + "\n", ProcessOutputTypes.SYSTEM);
    Thread out = read(myProcess.getInputStream(), ProcessOutputTypes.STDOUT);
    Thread err = read(myProcess.getErrorStream(), ProcessOutputTypes.STDERR);
    Thread waiter = new Thread(() -> {
      try {
        int exitCode = myProcess.waitFor();
        out.join();
        err.join();
        // The handler prints this line itself here; in the host it comes from a separate
        // termination listener.
        notifyTextAvailable("\nProcess finished with exit code " + exitCode + "\n", ProcessOutputTypes.SYSTEM);
        notifyProcessTerminated(exitCode);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }, "process waiter");
    waiter.setDaemon(true);
    waiter.start();
  }

  private Thread read(InputStream stream, Key<?> type) {
    Thread thread = new Thread(() -> {
      char[] buffer = new char[8192];
      // Fixed UTF-8 here; the host decodes with the command line's charset.
      try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
        for (int n; (n = reader.read(buffer)) > 0; ) notifyTextAvailable(new String(buffer, 0, n), type);
      }
      catch (IOException ignored) {
      }
    }, "process output");
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  /**
   * Skips telling listeners the process will terminate, which the host's handler does first.
   */
  @Override
  public void destroyProcess() {
    myProcess.destroy();
  }

  protected boolean destroyProcessGracefully() {
    myProcess.destroy();
    return true;
  }

  public void killProcess() {
    myProcess.destroyForcibly();
  }

  @Override
  protected void destroyProcessImpl() {
    myProcess.destroy();
  }

  @Override
  protected void detachProcessImpl() {
  }

  @Override
  public boolean detachIsDefault() {
    return false;
  }

  @Override
  public java.io.OutputStream getProcessInput() {
    return myProcess.getOutputStream();
  }
}
