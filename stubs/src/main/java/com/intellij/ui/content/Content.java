// Stand-in for the IDE host's Content: one component shown in a tool window, with its tab name.
package com.intellij.ui.content;

import javax.swing.JComponent;

public class Content {
  private final JComponent myComponent;
  private final String myDisplayName;

  Content(JComponent component, String displayName) {
    myComponent = component;
    myDisplayName = displayName;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  private boolean myCloseable = true;

  public boolean isCloseable() {
    return myCloseable;
  }

  public void setCloseable(boolean closeable) {
    myCloseable = closeable;
  }

  public String getDisplayName() {
    return myDisplayName;
  }
}
