// Stand-in for the IDE host's Notification: a message of a notification group; notify prints it.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class Notification {
  private final String myGroupId;
  private final String myTitle;
  private final String myContent;
  private final NotificationType myType;
  private final List<AnAction> myActions = new ArrayList<>();
  private String mySubtitle;
  private boolean myExpired;

  public Notification(String groupId, String title, String content, NotificationType type) {
    myGroupId = groupId;
    myTitle = title;
    myContent = content;
    myType = type;
  }

  private static volatile Notification ourLastNotified;

  /** The last notification shown. */
  public static Notification getLastNotified() {
    return ourLastNotified;
  }

  public void setSuggestionType(boolean suggestion) {
  }

  public Notification addAction(AnAction action) {
    myActions.add(action);
    return this;
  }

  public Notification setSubtitle(String subtitle) {
    mySubtitle = subtitle;
    return this;
  }

  public String getTitle() { return myTitle; }

  public String getContent() { return myContent; }

  public List<AnAction> getActions() { return myActions; }

  public boolean isExpired() { return myExpired; }

  public void notify(Project project) {
    ourLastNotified = this;
    System.out.println("notification (" + myGroupId + ", " + myType + "): " + myTitle + (mySubtitle == null ? "" : " / " + mySubtitle) +
                       ": " + myContent);
  }

  public void expire() {
    myExpired = true;
  }
}
