// Stand-in for the IDE host's GuiUtils: only what this plug-in calls.
package com.intellij.ui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import javax.swing.JComponent;

public final class GuiUtils {
  private GuiUtils() {
  }

  /** The size of so many average characters in the component's font. */
  public static Dimension getSizeByChars(int charCount, JComponent component) {
    FontMetrics metrics = component.getFontMetrics(component.getFont());
    return new Dimension(metrics.charWidth('W') * charCount, metrics.getHeight());
  }
}
