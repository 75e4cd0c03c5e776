// Stand-in for the IDE host's Application: its services, its message bus and write actions (run at once).
package com.intellij.openapi.application;

import com.intellij.openapi.application.impl.ServiceRegistry;
import com.intellij.openapi.util.Computable;
import com.intellij.util.messages.MessageBus;
import com.intellij.openapi.util.Condition;
import javax.swing.SwingUtilities;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Application {
  private final ServiceRegistry myServices = new ServiceRegistry("com.intellij.applicationService", null);
  private final MessageBus myMessageBus = new MessageBus("com.intellij.applicationListeners");
  private final ThreadLocal<Integer> myWriteActions = ThreadLocal.withInitial(() -> 0);

  public <T> T getService(Class<T> serviceClass) {
    return myServices.getService(serviceClass);
  }

  public MessageBus getMessageBus() {
    return myMessageBus;
  }

  public void runWriteAction(Runnable action) {
    runWriteAction((Computable<Object>)() -> {
      action.run();
      return null;
    });
  }

  public <T> T runWriteAction(Computable<T> computation) {
    myWriteActions.set(myWriteActions.get() + 1);
    try {
      return computation.compute();
    }
    finally {
      myWriteActions.set(myWriteActions.get() - 1);
    }
  }

  public boolean isUnitTestMode() {
    return false;
  }

  public boolean isWriteAccessAllowed() {
    return myWriteActions.get() > 0;
  }

  /**
   * True only inside runWriteAction here, since runReadAction keeps no count, whereas the IDE also
   * allows reads inside read actions.
   */
  public boolean isReadAccessAllowed() {
    return isWriteAccessAllowed();
  }

  /**
   * Both checks do nothing here, whereas the IDE's report an error when that access is missing.
   */
  public void assertReadAccessAllowed() {
  }

  public void assertWriteAccessAllowed() {
  }
  private final ExecutorService myPool = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "pooled");
    thread.setDaemon(true);
    return thread;
  });

  public Future<?> executeOnPooledThread(Runnable action) {
    return myPool.submit(() -> {
      try {
        action.run();
      }
      catch (Throwable e) {
        e.printStackTrace();
      }
    });
  }

  public void invokeAndWait(Runnable runnable) {
    com.intellij.util.ui.UIUtil.invokeAndWaitIfNeeded(runnable);
  }

  public void invokeLater(Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }

  public void invokeLater(Runnable runnable, Condition<?> expired) {
    SwingUtilities.invokeLater(() -> {
      if (!expired.value(null)) runnable.run();
    });
  }

  /**
   * The modality state is ignored here.
   */
  public void invokeLater(Runnable runnable, ModalityState state) {
    SwingUtilities.invokeLater(runnable);
  }

  public ModalityState getModalityStateForComponent(java.awt.Component component) {
    return ModalityState.stateForComponent(component);
  }

  public boolean isDispatchThread() {
    return SwingUtilities.isEventDispatchThread();
  }

  public void runReadAction(Runnable action) {
    action.run();
  }

  public <T> T runReadAction(Computable<T> computation) {
    return computation.compute();
  }
}
