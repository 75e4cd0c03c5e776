// Stand-in for the IDE host's TailType: what is typed after an accepted completion item.
package com.intellij.codeInsight;

public abstract class TailType {
  public static final TailType NONE = new TailType() {
    @Override public String toString() { return ""; }
  };
  public static final TailType SPACE = new TailType() {
    @Override public String toString() { return " "; }
  };
  public static final TailType CASE_COLON = new TailType() {
    @Override public String toString() { return ":"; }
  };
}
