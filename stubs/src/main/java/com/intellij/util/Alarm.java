// Stand-in for the IDE host's Alarm: runs requests after a delay (on the Swing thread or a pooled one).
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ModalityState;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Timer;

public class Alarm implements Disposable {
  public enum ThreadToUse { SWING_THREAD, POOLED_THREAD }

  private final List<Timer> myTimers = new ArrayList<>();

  public Alarm() {
    this(ThreadToUse.SWING_THREAD);
  }

  public Alarm(ThreadToUse threadToUse) {
  }

  public Alarm(ThreadToUse threadToUse, Disposable parent) {
  }

  public synchronized void addRequest(Runnable request, int delayMillis, ModalityState state) {
    addRequest(request, delayMillis);
  }

  /**
   * Every request runs on the Swing thread through a Swing timer, whatever thread the constructor
   * was given, while the real POOLED_THREAD alarm uses a pooled thread.
   */
  public synchronized void addRequest(Runnable request, long delayMillis) {
    Timer timer = new Timer((int)delayMillis, e -> request.run());
    timer.setRepeats(false);
    myTimers.add(timer);
    timer.start();
  }

  public synchronized int cancelAllRequests() {
    int count = myTimers.size();
    myTimers.forEach(Timer::stop);
    myTimers.clear();
    return count;
  }

  @Override
  public void dispose() {
    cancelAllRequests();
  }
}
