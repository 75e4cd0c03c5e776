// Stand-in for the IDE host's StatusPanel: a one-line status or error text.
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusPanel extends JPanel {
  private final JLabel myLabel = new JLabel();

  public StatusPanel() {
    add(myLabel);
  }

  public void setError(String error) {
    myLabel.setText(error == null ? "" : error);
  }

  public String getText() {
    return myLabel.getText();
  }
}
