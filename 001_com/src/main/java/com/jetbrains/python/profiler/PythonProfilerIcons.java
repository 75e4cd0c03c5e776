/*
 * Holds the profiler's icons as constants that IconLoader loads from resource paths relative to
 * this class.
 */
package com.jetbrains.python.profiler;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Icons of the profiler.
 */
public final class PythonProfilerIcons {
  public static final Icon OpenPYHeapSnapshot = IconLoader.getIcon("/icons/com/jetbrains/python/profiler/openPYHeapSnapshot.svg", PythonProfilerIcons.class);

  private PythonProfilerIcons() {
  }
}
