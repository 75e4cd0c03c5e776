package com.jetbrains.django.manage;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Allows to wait for process handler with timeout.
 * <p>Note that you should create one waiter per one process
 */
final class ProcessHandlerWaiter extends ProcessAdapter {
  @NotNull
  private final CountDownLatch myLatch;
  @NotNull
  private final ProcessHandler myHandler;
  /**
   * Volatile, so the exit code written by the listener thread is visible to the waiting thread.
   */
  private volatile int myResultCode;

  private ProcessHandlerWaiter(@NotNull final ProcessHandler processHandler) {
    // A count of one means the first termination event releases the waiter; later count-downs
    // change nothing.
    myLatch = new CountDownLatch(1);
    myHandler = processHandler;
  }

  /**
   * Creates waiter and register it to handler to collect exit data
   */
  @NotNull
  static ProcessHandlerWaiter create(@NotNull final ProcessHandler processHandler) {
    final ProcessHandlerWaiter waiter = new ProcessHandlerWaiter(processHandler);
    // The waiter only learns of exits reported after it has been registered here.
    processHandler.addProcessListener(waiter);
    @SuppressWarnings("ConstantConditions") @NotNull final ProcessHandlerWaiter doNotReturnNull = waiter;
    return doNotReturnNull;
  }


  /**
   * Waits for process to complete
   *
   * @param timeOutInSeconds how long it will wait
   * @return process exit code
   * @throws TimeoutException if timeout happened
   */
  int waitForExit(final int timeOutInSeconds) throws InterruptedException, TimeoutException {
    assert timeOutInSeconds > 0 : "Should be positive";
    // The call returns false only when the timeout elapses before processTerminated counts down.
    final boolean result = myLatch.await(timeOutInSeconds, TimeUnit.SECONDS);
    if (!result) {
      // The process is killed on timeout, so it does not keep running after the caller has given
      // up.
      myHandler.destroyProcess();
      throw new TimeoutException();
    }
    return myResultCode;
  }

  @Override
  public void processTerminated(@NotNull final ProcessEvent event) {
    super.processTerminated(event);
    // The exit code is stored before the count-down, so the released waiter reads the final value.
    myResultCode = event.getExitCode();
    myLatch.countDown();
  }


  @SuppressWarnings("ExceptionClassNameDoesntEndWithException")
  public static final class TimeoutException extends Exception {

    private TimeoutException() {
      super("Timeout elapsed while waiting for process to complete");
    }
  }
}
