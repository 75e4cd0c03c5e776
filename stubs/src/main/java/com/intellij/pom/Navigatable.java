// Stand-in for the IDE host's Navigatable.
package com.intellij.pom;

public interface Navigatable {
  void navigate(boolean requestFocus);

  boolean canNavigate();

  default boolean canNavigateToSource() {
    return canNavigate();
  }
}
