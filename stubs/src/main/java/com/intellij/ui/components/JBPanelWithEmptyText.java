// Stand-in for the IDE host's JBPanelWithEmptyText: a panel with the status text it shows while empty.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.JPanel;
import java.awt.LayoutManager;

public class JBPanelWithEmptyText extends JPanel {
  private final StatusText myEmptyText = new StatusText();

  public JBPanelWithEmptyText(LayoutManager layout) {
    super(layout);
  }

  public StatusText getEmptyText() {
    return myEmptyText;
  }

  public JBPanelWithEmptyText withEmptyText(String text) {
    myEmptyText.setText(text);
    return this;
  }
}
