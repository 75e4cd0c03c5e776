// Stand-in for the IDE host's PanelWithAnchor: a panel that aligns its labels to an anchor component.
package com.intellij.ui;

import javax.swing.JComponent;

public interface PanelWithAnchor {
  JComponent getAnchor();

  void setAnchor(JComponent anchor);
}
