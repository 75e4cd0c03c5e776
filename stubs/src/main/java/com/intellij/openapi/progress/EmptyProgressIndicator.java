// Stand-in for the IDE host's EmptyProgressIndicator: keeps the progress, shows nothing, is never cancelled.
package com.intellij.openapi.progress;

public class EmptyProgressIndicator implements ProgressIndicator {
  private volatile boolean myIndeterminate = true;
  private volatile double myFraction;

  @Override public boolean isIndeterminate() { return myIndeterminate; }

  @Override public void setIndeterminate(boolean indeterminate) { myIndeterminate = indeterminate; }

  @Override public double getFraction() { return myFraction; }

  @Override public void setFraction(double fraction) { myFraction = fraction; }

  @Override public void checkCanceled() { }
}
