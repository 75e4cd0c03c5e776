// Stand-in for the IDE host's LabeledComponent: only what this plug-in calls (a panel with a component and its label).
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabeledComponent<C extends JComponent> extends JPanel {
  private final C myComponent;
  private final JLabel myLabel;

  private LabeledComponent(C component, String text) {
    super(new BorderLayout());
    myComponent = component;
    myLabel = new JLabel(text);
    add(component, BorderLayout.CENTER);
    add(myLabel, BorderLayout.NORTH);
  }

  public static <C extends JComponent> LabeledComponent<C> create(C component, String text) {
    return new LabeledComponent<>(component, text);
  }

  public C getComponent() { return myComponent; }

  /**
   * Fixed here; the host reports the location last set.
   */
  public String getLabelLocation() { return BorderLayout.NORTH; }

  public void setLabelLocation(String location) {
    remove(myLabel);
    add(myLabel, location);
  }
}
