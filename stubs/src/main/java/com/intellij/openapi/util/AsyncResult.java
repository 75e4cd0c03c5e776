// Stand-in for the IDE host's AsyncResult: a result that is done or rejected later.
package com.intellij.openapi.util;

import java.util.ArrayList;
import java.util.List;

public class AsyncResult<T> {
  private final List<Runnable> myOnDone = new ArrayList<>();
  private boolean myDone;
  private boolean myRejected;

  public synchronized AsyncResult<T> doWhenDone(Runnable runnable) {
    if (myDone) runnable.run();
    else if (!myRejected) myOnDone.add(runnable);
    return this;
  }

  public synchronized void setDone() {
    myDone = true;
    myOnDone.forEach(Runnable::run);
    myOnDone.clear();
  }

  public synchronized void setRejected() {
    myRejected = true;
    myOnDone.clear();
  }
}
