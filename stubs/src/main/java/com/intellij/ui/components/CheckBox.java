// Stand-in for the IDE host's CheckBox: a plain JCheckBox.
package com.intellij.ui.components;

import javax.swing.JCheckBox;

public class CheckBox extends JCheckBox {
  public CheckBox(String text) {
    super(text);
  }
}
