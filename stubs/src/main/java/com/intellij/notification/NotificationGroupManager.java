// Stand-in for the IDE host's NotificationGroupManager: the notification groups by id.
package com.intellij.notification;

public class NotificationGroupManager {
  private static final NotificationGroupManager INSTANCE = new NotificationGroupManager();

  public static NotificationGroupManager getInstance() {
    return INSTANCE;
  }

  public NotificationGroup getNotificationGroup(String id) {
    return new NotificationGroup(id);
  }
}
