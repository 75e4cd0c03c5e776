// Stand-in for the IDE host's MergingUpdateQueue: updates queued within the merging time span are merged (an
// update that can eat a queued one replaces it; one eaten by a queued one is dropped) and then run in order on
// one pooled thread.
package com.intellij.util.ui.update;

import com.intellij.openapi.Disposable;
import com.intellij.util.Alarm;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MergingUpdateQueue implements Disposable {
  private final int myMergingTimeSpan;
  private final List<Update> myPending = new ArrayList<>();
  private final ScheduledExecutorService myExecutor;
  private boolean myScheduled;

  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent,
                            Disposable parent, JComponent activationComponent, Alarm.ThreadToUse thread) {
    myMergingTimeSpan = mergingTimeSpan;
    // Thread, isActive, parent and activation component are ignored; the host runs updates on the
    // Swing thread by default.
    myExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
      Thread t = new Thread(r, name);
      t.setDaemon(true);
      return t;
    });
  }

  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent) {
    this(name, mergingTimeSpan, isActive, modalityStateComponent, null, null, null);
  }

  public synchronized void queue(Update update) {
    for (Update pending : myPending) {
      if (pending.canEat(update)) return;
    }
    myPending.removeIf(update::canEat);
    myPending.add(update);
    if (!myScheduled) {
      myScheduled = true;
      myExecutor.schedule(this::flush, myMergingTimeSpan, TimeUnit.MILLISECONDS);
    }
  }

  private void flush() {
    List<Update> updates;
    synchronized (this) {
      updates = new ArrayList<>(myPending);
      myPending.clear();
      myScheduled = false;
    }
    for (Update update : updates) {
      try {
        update.run();
      }
      catch (RuntimeException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void dispose() {
    myExecutor.shutdownNow();
  }
}
