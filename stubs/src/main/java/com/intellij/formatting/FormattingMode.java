// Stand-in for the IDE host's FormattingMode.
package com.intellij.formatting;

public enum FormattingMode {
  ADJUST_INDENT, REFORMAT
}
