// Stand-in for the IDE host's Disposer: only what this plug-in calls (nothing is disposed in the stand-in).
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

public final class Disposer {
  private Disposer() {
  }

  public static void register(Disposable parent, Disposable child) {
  }
}
