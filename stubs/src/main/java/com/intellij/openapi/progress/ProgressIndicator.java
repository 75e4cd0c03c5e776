// Stand-in for the IDE host's ProgressIndicator: only what this plug-in calls.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  boolean isIndeterminate();

  void setIndeterminate(boolean indeterminate);

  double getFraction();

  void setFraction(double fraction);

  void checkCanceled();

  default void setText(String text) {
  }
}
