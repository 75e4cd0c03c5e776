// Stand-in for the IDE host's Colors: only what this plug-in calls.
package com.intellij.ui;

import java.awt.Color;

public final class Colors {
  public static final Color DARK_GREEN = new Color(0, 128, 0);

  private Colors() {
  }
}
