// Stand-in for the IDE host's FormBuilder: rows of labelled components in a vertical panel.
package com.intellij.util.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FormBuilder {
  private final JPanel myPanel = new JPanel(new GridBagLayout());
  private int myRow;

  public static FormBuilder createFormBuilder() {
    return new FormBuilder();
  }

  public FormBuilder addComponent(Component component) {
    GridBagConstraints c = new GridBagConstraints(0, myRow++, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new java.awt.Insets(2, 2, 2, 2), 0, 0);
    myPanel.add(component, c);
    return this;
  }

  public FormBuilder addLabeledComponent(JComponent label, Component component) {
    myPanel.add(label, new GridBagConstraints(0, myRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                              new java.awt.Insets(2, 2, 2, 2), 0, 0));
    myPanel.add(component, new GridBagConstraints(1, myRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new java.awt.Insets(2, 2, 2, 2), 0, 0));
    return this;
  }

  public FormBuilder addLabeledComponent(String label, Component component) {
    return addLabeledComponent(new JLabel(label), component);
  }

  /**
   * The flag is ignored in this stub, so labels keep the layout's default west anchor; the host's
   * FormBuilder aligns labels to the right when it is true.
   */
  public FormBuilder setAlignLabelOnRight(boolean alignLabelOnRight) {
    return this;
  }

  public JPanel getPanel() {
    return myPanel;
  }
}
