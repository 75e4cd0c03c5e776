// Stand-in for the IDE host's TabInfo: a tab's component and its title.
package com.intellij.ui.tabs;

import javax.swing.JComponent;

public class TabInfo {
  private final JComponent myComponent;
  private String myText = "";

  public TabInfo(JComponent component) {
    myComponent = component;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public TabInfo setText(String text) {
    myText = text;
    return this;
  }

  public String getText() {
    return myText;
  }
}
