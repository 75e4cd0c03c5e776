// Stand-in for the IDE host's WrapType: when a block is wrapped.
package com.intellij.formatting;

public enum WrapType {
  ALWAYS, NORMAL, NONE, CHOP_DOWN_IF_LONG
}
