// Stand-in for the IDE host's NotificationAction: an action of a notification.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public abstract class NotificationAction extends AnAction {
  protected NotificationAction(String text) {
    super(text);
  }

  /** An action that runs the runnable (the stand-in does not expire the notification). */
  public static NotificationAction createSimpleExpiring(String text, Runnable action) {
    return new NotificationAction(text) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        action.run();
      }
    };
  }
}
