// Stand-in for the IDE host's ComponentWithBrowseButton: a component with a "..." button beside it.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ComponentWithBrowseButton<C extends JComponent> extends JPanel {
  private final C myComponent;
  private final JButton myButton = new JButton("...");

  public ComponentWithBrowseButton(C component, ActionListener browseActionListener) {
    super(new BorderLayout());
    myComponent = component;
    add(component, BorderLayout.CENTER);
    add(myButton, BorderLayout.EAST);
    if (browseActionListener != null) myButton.addActionListener(browseActionListener);
  }

  public C getChildComponent() {
    return myComponent;
  }

  public void addActionListener(ActionListener listener) {
    myButton.addActionListener(listener);
  }

  /** The browse button's listener: the host opens a folder chooser; no chooser opens in the stand-in. */
  public static class BrowseFolderActionListener<T extends JComponent> implements ActionListener {
    /**
     * All arguments are dropped here, so no chosen folder is written back through the accessor as
     * the host does.
     */
    public BrowseFolderActionListener(String title, String description, ComponentWithBrowseButton<T> textField,
                                      com.intellij.openapi.project.Project project,
                                      com.intellij.openapi.fileChooser.FileChooserDescriptor fileChooserDescriptor,
                                      TextComponentAccessor<? super T> accessor) {
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
    }
  }
}
