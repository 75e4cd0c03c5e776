// Stand-in for the IDE host's RawCommandLineEditor: only what this plug-in calls (a panel holding one text field).
package com.intellij.ui;

import com.intellij.ui.components.JBTextField;

import java.awt.BorderLayout;
import javax.swing.JPanel;

public class RawCommandLineEditor extends JPanel {
  private final JBTextField myField = new JBTextField();

  public RawCommandLineEditor() {
    super(new BorderLayout());
    add(myField, BorderLayout.CENTER);
  }

  public JBTextField getEditorField() { return myField; }

  public String getText() { return myField.getText(); }

  public void setText(String text) {
    myField.setText(text);
  }
}
