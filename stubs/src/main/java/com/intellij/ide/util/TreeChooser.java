// Stand-in for the IDE host's TreeChooser: a chooser of elements, and its filter.
package com.intellij.ide.util;

public interface TreeChooser<T> {
  T getSelected();

  interface Filter<T> {
    boolean isAccepted(T element);
  }
}
