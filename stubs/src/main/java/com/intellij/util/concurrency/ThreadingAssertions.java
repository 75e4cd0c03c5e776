// Stand-in for the IDE host's ThreadingAssertions: only what this plug-in calls (the stand-in has no UI thread rule).
package com.intellij.util.concurrency;

public final class ThreadingAssertions {
  private ThreadingAssertions() {
  }

  /**
   * Never fails here on any thread, unlike the host's, which fails off the UI thread.
   */
  public static void assertEventDispatchThread() {
  }
}
