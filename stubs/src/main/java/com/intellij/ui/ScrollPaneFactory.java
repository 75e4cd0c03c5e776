// Stand-in for the IDE host's ScrollPaneFactory.
package com.intellij.ui;

import javax.swing.JScrollPane;
import java.awt.Component;

public final class ScrollPaneFactory {
  public static JScrollPane createScrollPane(Component view) {
    return new JScrollPane(view);
  }
}
