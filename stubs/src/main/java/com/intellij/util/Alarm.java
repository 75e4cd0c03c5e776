// Stand-in for the IDE host's Alarm: only its choice of thread, which MergingUpdateQueue takes.
package com.intellij.util;

public class Alarm {
  public enum ThreadToUse {
    SWING_THREAD,
    POOLED_THREAD
  }
}
