// Stand-in for the IDE host's ToolWindow: a tool window with its contents.
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;

import javax.swing.JComponent;

public interface ToolWindow {
  String getId();

  ContentManager getContentManager();

  JComponent getComponent();

  default com.intellij.openapi.project.Project getProject() {
    return null;
  }

  default String getStripeTitle() {
    return getId();
  }

  default void setStripeTitle(String title) {
  }

  /**
   * Here isVisible() is always false and show() does nothing, unlike the host.
   */
  default boolean isVisible() {
    return false;
  }

  default void show() {
  }

  default void setHelpId(String helpId) {
  }
}
