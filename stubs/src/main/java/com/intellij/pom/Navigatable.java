// Stand-in for the IDE host's Navigatable.
package com.intellij.pom;

public interface Navigatable {
  default void navigate(boolean requestFocus) {
  }

  default boolean canNavigate() {
    return false;
  }

  default com.intellij.platform.backend.navigation.NavigationRequest navigationRequest() {
    return null;
  }

  default boolean canNavigateToSource() {
    return canNavigate();
  }
}
