// Stand-in for the IDE host's Alignment: blocks aligned with each other (not used by the stand-in formatter).
package com.intellij.formatting;

public abstract class Alignment {
  public static Alignment createAlignment() {
    return new Alignment() { };
  }
}
