// Stand-in for the IDE host's ProcessHandler: listeners told of output and of the end.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ProcessHandler extends com.intellij.openapi.util.UserDataHolderBase {
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch myTerminated = new CountDownLatch(1);
  private volatile Integer myExitCode;

  public void addProcessListener(ProcessListener listener) {
    myListeners.add(listener);
  }

  public void startNotify() {
    for (ProcessListener listener : myListeners) listener.startNotified(new ProcessEvent(this, null, 0));
  }

  public void notifyTextAvailable(String text, Key outputType) {
    for (ProcessListener listener : myListeners) listener.onTextAvailable(new ProcessEvent(this, text, 0), outputType);
  }

  protected void notifyProcessTerminated(int exitCode) {
    myExitCode = exitCode;
    for (ProcessListener listener : myListeners) listener.processTerminated(new ProcessEvent(this, null, exitCode));
    myTerminated.countDown();
  }

  public boolean isProcessTerminated() {
    return myTerminated.getCount() == 0;
  }

  public Integer getExitCode() {
    return myExitCode;
  }

  public boolean waitFor(long timeoutMillis) {
    try {
      return myTerminated.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  public void removeProcessListener(ProcessListener listener) {
    myListeners.remove(listener);
  }

  /** Stops the process: listeners are told it will end, then destroyProcessImpl() ends it. */
  public void destroyProcess() {
    for (ProcessListener listener : myListeners) listener.processWillTerminate(new ProcessEvent(this, null, 0), true);
    destroyProcessImpl();
  }

  public void detachProcess() {
    detachProcessImpl();
  }

  protected void destroyProcessImpl() {
  }

  protected void detachProcessImpl() {
  }

  public boolean detachIsDefault() {
    return false;
  }

  public java.io.OutputStream getProcessInput() {
    return null;
  }
}
