// Stand-in for the IDE host's JBTextField: a plain JTextField.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.JTextField;

public class JBTextField extends JTextField {
  private final StatusText myEmptyText = new StatusText();

  public JBTextField() {
  }

  public JBTextField(String text) {
    super(text);
  }

  public JBTextField(int columns) {
    super(columns);
  }

  /** The text shown while the field is empty. */
  public StatusText getEmptyText() {
    return myEmptyText;
  }
}
