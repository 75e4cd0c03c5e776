// Stand-in for the IDE host's ExceptionUtil: questions about an exception's cause chain.
package com.intellij.util;

public final class ExceptionUtil {
  private ExceptionUtil() {
  }

  /** Whether the exception or one of its causes is of that class. */
  public static boolean causedBy(Throwable e, Class<?> cls) {
    for (Throwable t = e; t != null; t = t.getCause()) {
      if (cls.isInstance(t)) return true;
    }
    return false;
  }
}
