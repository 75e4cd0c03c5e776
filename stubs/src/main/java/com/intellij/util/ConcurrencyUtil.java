// Stand-in for the IDE host's ConcurrencyUtil: named thread factories.
package com.intellij.util;

import java.util.concurrent.ThreadFactory;

public final class ConcurrencyUtil {
  private ConcurrencyUtil() {
  }

  public static ThreadFactory newNamedThreadFactory(String name) {
    return runnable -> {
      Thread thread = new Thread(runnable, name);
      thread.setDaemon(true);
      return thread;
    };
  }
}
