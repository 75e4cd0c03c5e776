// Stand-in for the IDE host's NotificationGroup: makes the notifications of one group.
package com.intellij.notification;

public class NotificationGroup {
  private final String myId;

  public NotificationGroup(String id) {
    myId = id;
  }

  public Notification createNotification(String content, NotificationType type) {
    return new Notification(myId, content, type);
  }
}
