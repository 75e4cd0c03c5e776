// Stand-in for the IDE host's JBCheckBox: a plain JCheckBox.
package com.intellij.ui.components;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class JBCheckBox extends JCheckBox {
  private JComponent myAnchor;

  public JBCheckBox() {
  }

  public JBCheckBox(String text) {
    super(text);
  }

  public JComponent getAnchor() {
    return myAnchor;
  }

  public void setAnchor(JComponent anchor) {
    myAnchor = anchor;
  }
}
