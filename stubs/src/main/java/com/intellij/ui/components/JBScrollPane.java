// Stand-in for the IDE host's JBScrollPane: a plain JScrollPane.
package com.intellij.ui.components;

import java.awt.Component;
import javax.swing.JScrollPane;

public class JBScrollPane extends JScrollPane {
  public JBScrollPane() {
  }

  public JBScrollPane(Component view) {
    super(view);
  }
}
