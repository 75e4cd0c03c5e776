// Stand-in for the IDE host's TwoSideComponent: one component at the left, one at the right.
package com.intellij.ui.components;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class TwoSideComponent extends JPanel {
  public TwoSideComponent(JComponent left, JComponent right) {
    super(new BorderLayout());
    add(left, BorderLayout.WEST);
    add(right, BorderLayout.EAST);
  }
}
