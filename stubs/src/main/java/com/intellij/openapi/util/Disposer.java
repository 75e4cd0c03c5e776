// Stand-in for the IDE host's Disposer: a tree of disposables, disposed children first.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> ourChildren = new IdentityHashMap<>();

  private Disposer() {
  }

  public static synchronized void register(Disposable parent, Disposable child) {
    ourChildren.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
  }

  public static Disposable newDisposable() {
    return () -> { };
  }

  public static void dispose(Disposable disposable) {
    List<Disposable> children;
    synchronized (Disposer.class) {
      children = ourChildren.remove(disposable);
    }
    if (children != null) for (Disposable child : children) dispose(child);
    disposable.dispose();
  }

  /** Whether the object was disposed (the stand-in keeps no record: never). */
  public static boolean isDisposed(Disposable disposable) {
    return false;
  }
}
