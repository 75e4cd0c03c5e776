// Stand-in for the IDE host's CommonCodeStyleSettings: only what this plug-in calls.
package com.intellij.psi.codeStyle;

public class CommonCodeStyleSettings {
  public static class IndentOptions {
    public int INDENT_SIZE = 4;
  }
}
