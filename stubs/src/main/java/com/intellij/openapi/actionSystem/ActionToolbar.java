// Stand-in for the IDE host's ActionToolbar.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;

public interface ActionToolbar {
  JComponent getComponent();

  ActionGroup getActionGroup();

  void setTargetComponent(JComponent component);

  int NOWRAP_LAYOUT_POLICY = 0;

  default JComponent getTargetComponent() {
    return null;
  }

  /**
   * The policy is ignored here, so getLayoutPolicy always gives NOWRAP_LAYOUT_POLICY.
   */
  default void setLayoutPolicy(int layoutPolicy) {
  }

  default int getLayoutPolicy() {
    return NOWRAP_LAYOUT_POLICY;
  }
}
