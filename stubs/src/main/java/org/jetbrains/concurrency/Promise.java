// Stand-in for the IDE host's Promise: a result that comes later.
package org.jetbrains.concurrency;

import java.util.concurrent.TimeUnit;

public interface Promise<T> {
  T blockingGet(int timeout, TimeUnit unit) throws Exception;
}
