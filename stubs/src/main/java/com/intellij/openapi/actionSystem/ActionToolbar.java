// Stand-in for the IDE host's ActionToolbar.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;

public interface ActionToolbar {
  JComponent getComponent();

  ActionGroup getActionGroup();

  void setTargetComponent(JComponent component);
}
