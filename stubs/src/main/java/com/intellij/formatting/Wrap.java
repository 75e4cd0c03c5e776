// Stand-in for the IDE host's Wrap: where a formatting block may be wrapped (not used by the stand-in formatter).
package com.intellij.formatting;

public abstract class Wrap {
  public static Wrap createWrap(WrapType type, boolean wrapFirstElement) {
    return new Wrap() { };
  }
}
