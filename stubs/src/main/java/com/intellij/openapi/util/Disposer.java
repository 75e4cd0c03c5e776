// Stand-in for the IDE host's Disposer: only what this plug-in calls (nothing is disposed in the stand-in).
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class Disposer {
  private Disposer() {
  }

  public static synchronized void register(Disposable parent, Disposable child) {
    ourChildren.computeIfAbsent(parent, k -> new ArrayList<>()).add(child);
  }
  private static final Map<Disposable, List<Disposable>> ourChildren = new IdentityHashMap<>();

  public static Disposable newDisposable() {
    return () -> { };
  }

  public static void dispose(Disposable disposable) {
    List<Disposable> children;
    synchronized (Disposer.class) {
      children = ourChildren.remove(disposable);
    }
    if (children != null) children.forEach(Disposer::dispose);
    disposable.dispose();
  }
}
