// Stand-in for the IDE host's ProcessHandler: a running thing that reports text and its end to its listeners.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ProcessHandler extends UserDataHolderBase {
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch myTerminated = new CountDownLatch(1);
  private volatile boolean myStarted;
  private volatile Integer myExitCode;

  protected abstract void destroyProcessImpl();

  protected abstract void detachProcessImpl();

  public abstract boolean detachIsDefault();

  public abstract OutputStream getProcessInput();

  public void addProcessListener(ProcessListener listener) {
    myListeners.add(listener);
  }

  public void removeProcessListener(ProcessListener listener) {
    myListeners.remove(listener);
  }

  public void startNotify() {
    myStarted = true;
    for (ProcessListener l : myListeners) l.startNotified(new ProcessEvent(this, (String)null));
  }

  public boolean isStartNotified() {
    return myStarted;
  }

  public void destroyProcess() {
    for (ProcessListener l : myListeners) l.processWillTerminate(new ProcessEvent(this, (String)null), true);
    destroyProcessImpl();
  }

  /**
   * Skips the will-terminate notice the host sends listeners before detaching.
   */
  public void detachProcess() {
    detachProcessImpl();
  }

  public void notifyTextAvailable(String text, Key<?> outputType) {
    for (ProcessListener l : myListeners) l.onTextAvailable(new ProcessEvent(this, text), outputType);
  }

  protected void notifyProcessTerminated(int exitCode) {
    myExitCode = exitCode;
    for (ProcessListener listener : myListeners) listener.processTerminated(new ProcessEvent(this, null, exitCode));
    myTerminated.countDown();
  }

  protected void notifyProcessDetached() {
    notifyProcessTerminated(0);
  }

  public boolean isProcessTerminated() {
    return myTerminated.getCount() == 0;
  }

  /**
   * Always false here, unlike the host, which reports true while a destroy or detach is under way.
   */
  public boolean isProcessTerminating() {
    return false;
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

  public boolean waitFor() {
    return waitFor(Long.MAX_VALUE);
  }
}
