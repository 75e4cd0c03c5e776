// Stand-in for the IDE host's CommandLinePanel: only what this plug-in calls.
package com.intellij.execution.ui;

import java.awt.Dimension;
import javax.swing.JComponent;

public final class CommandLinePanel {
  private CommandLinePanel() {
  }

  public static void setMinimumWidth(JComponent component, int width) {
    component.setMinimumSize(new Dimension(width, component.getMinimumSize().height));
  }
}
