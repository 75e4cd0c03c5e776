// Stand-in for the IDE host's HighlightSeverity: only what this plug-in calls.
package com.intellij.lang.annotation;

/**
 * Unlike the platform class, this one does not implement Comparable, so severities can be compared
 * only through myVal.
 */
public final class HighlightSeverity {
  public static final HighlightSeverity INFORMATION = new HighlightSeverity("INFORMATION", 10);
  public static final HighlightSeverity WEAK_WARNING = new HighlightSeverity("WEAK WARNING", 200);
  public static final HighlightSeverity WARNING = new HighlightSeverity("WARNING", 300);
  public static final HighlightSeverity ERROR = new HighlightSeverity("ERROR", 400);

  public final String myName;
  public final int myVal;

  public HighlightSeverity(String name, int val) {
    myName = name;
    myVal = val;
  }

  public String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
