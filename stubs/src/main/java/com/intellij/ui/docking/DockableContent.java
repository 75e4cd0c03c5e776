// Stand-in for the IDE host's DockableContent: what is dragged out of a window to dock elsewhere.
package com.intellij.ui.docking;

public interface DockableContent<T> {
  T getKey();
}
