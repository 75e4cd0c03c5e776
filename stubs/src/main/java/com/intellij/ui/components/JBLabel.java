// Stand-in for the IDE host's JBLabel: a plain JLabel.
package com.intellij.ui.components;

import javax.swing.JLabel;

public class JBLabel extends JLabel {
  public JBLabel() {
  }

  public JBLabel(String text) {
    super(text);
  }

  /** The component whose left edge the label lines up with (no layout uses it here). */
  public void setAnchor(javax.swing.JComponent anchor) {
  }
}
