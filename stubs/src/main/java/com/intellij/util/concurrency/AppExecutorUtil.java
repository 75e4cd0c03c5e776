// Stand-in for the IDE host's AppExecutorUtil: the application's shared thread pool.
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import com.intellij.openapi.application.ApplicationManager;
import java.util.concurrent.Executor;

public final class AppExecutorUtil {
  private static final ScheduledExecutorService POOL = Executors.newScheduledThreadPool(4, r -> {
    Thread t = new Thread(r, "ApplicationPool");
    t.setDaemon(true);
    return t;
  });

  private AppExecutorUtil() {
  }
  public static Executor getAppExecutorService() {
    return command -> ApplicationManager.getApplication().executeOnPooledThread(command);
  }

  public static ScheduledExecutorService getAppScheduledExecutorService() {
    return POOL;
  }
}
