// Stand-in for the IDE host's JBColor: colours for light and dark themes (the stand-in has the light ones).
package com.intellij.ui;

import java.awt.Color;

public final class JBColor {
  public static final Color MAGENTA = Color.MAGENTA;
  public static final Color RED = Color.RED;

  private JBColor() {
  }
}
