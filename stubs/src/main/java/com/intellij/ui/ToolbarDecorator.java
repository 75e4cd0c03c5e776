// Stand-in for the IDE host's ToolbarDecorator: a table with Add and Remove buttons above it.
package com.intellij.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * createPanel puts "+" and "-" buttons, for the actions set beforehand, above the scrolled
 * component; the actions get a null button argument.
 */
public class ToolbarDecorator {
  private final JComponent myComponent;
  private AnActionButtonRunnable myAdd;
  private AnActionButtonRunnable myRemove;

  private ToolbarDecorator(JComponent component) {
    myComponent = component;
  }

  public static ToolbarDecorator createDecorator(JComponent table) {
    return new ToolbarDecorator(table);
  }

  public ToolbarDecorator setAddAction(AnActionButtonRunnable action) {
    myAdd = action;
    return this;
  }

  public ToolbarDecorator setRemoveAction(AnActionButtonRunnable action) {
    myRemove = action;
    return this;
  }

  public ToolbarDecorator disableUpDownActions() {
    return this;
  }

  public JPanel createPanel() {
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    if (myAdd != null) {
      JButton add = new JButton("+");
      add.addActionListener(e -> myAdd.run(null));
      buttons.add(add);
    }
    if (myRemove != null) {
      JButton remove = new JButton("-");
      remove.addActionListener(e -> myRemove.run(null));
      buttons.add(remove);
    }
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(buttons, BorderLayout.NORTH);
    panel.add(new JScrollPane(myComponent), BorderLayout.CENTER);
    return panel;
  }
}
