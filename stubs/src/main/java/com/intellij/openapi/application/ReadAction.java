// Stand-in for the IDE host's ReadAction: runs the computation at once.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;

public final class ReadAction {
  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    return action.compute();
  }

  public static <E extends Throwable> void run(com.intellij.util.ThrowableRunnable<E> action) throws E {
    action.run();
  }
}
