// Stand-in for the IDE host's AsyncPromise: a Promise set once, with a result or an error.
package org.jetbrains.concurrency;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class AsyncPromise<T> implements Promise<T> {
  private final CompletableFuture<T> myFuture = new CompletableFuture<>();

  public void setResult(T result) {
    myFuture.complete(result);
  }

  public boolean setError(Throwable error) {
    return myFuture.completeExceptionally(error);
  }

  @Override
  public T blockingGet(int timeout, TimeUnit unit) throws Exception {
    try {
      return myFuture.get(timeout, unit);
    }
    catch (ExecutionException e) {
      throw e.getCause() instanceof Exception ? (Exception)e.getCause() : e;
    }
  }
}
