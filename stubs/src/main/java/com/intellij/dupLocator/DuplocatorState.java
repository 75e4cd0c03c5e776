// Stand-in for the IDE host's DuplocatorState: a language's duplicate-search thresholds.
package com.intellij.dupLocator;

public interface DuplocatorState {
  int getLowerBound();

  int getDiscardCost();
}
