// Stand-in for the IDE host's AppExecutorUtil: the application's pooled threads.
package com.intellij.util.concurrency;

import com.intellij.openapi.application.ApplicationManager;

import java.util.concurrent.Executor;

public final class AppExecutorUtil {
  public static Executor getAppExecutorService() {
    return command -> ApplicationManager.getApplication().executeOnPooledThread(command);
  }
}
