// Stand-in for the IDE host's WriteAction: runs the computation at once. Both generations: the static compute forms
// and the older subclass form (run(Result) called by execute()).
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;

public abstract class WriteAction<T> {
  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    return action.compute();
  }

  public static <T, E extends Throwable> T computeAndWait(ThrowableComputable<T, E> action) throws E {
    // Runs on the caller's thread in this stub; the real one runs on the UI thread and waits.
    return action.compute();
  }

  public static <E extends Throwable> void run(com.intellij.util.ThrowableRunnable<E> action) throws E {
    action.run();
  }

  protected abstract void run(Result<T> result) throws Throwable;

  public RunResult<T> execute() {
    Result<T> result = new Result<>();
    try {
      run(result);
    }
    catch (RuntimeException | Error e) {
      throw e;
    }
    catch (Throwable e) {
      throw new RuntimeException(e);
    }
    return new RunResult<>(result);
  }
}
