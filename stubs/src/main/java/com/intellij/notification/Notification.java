// Stand-in for the IDE host's Notification: a message of a notification group, with actions; notify prints it.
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

  public Notification(String groupId, String content, NotificationType type) {
    this(groupId, null, content, type);
  }

  private static volatile Notification ourLastNotified;

  /** The last notification shown. */
  public static Notification getLastNotified() {
    return ourLastNotified;
  }

  /**
   * Ignored here, whereas the IDE marks the notification as a suggestion.
   */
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

  public String getGroupId() { return myGroupId; }

  public String getTitle() { return myTitle; }

  public String getContent() { return myContent; }

  public NotificationType getType() { return myType; }

  public List<AnAction> getActions() { return myActions; }

  public boolean isExpired() { return myExpired; }

  /**
   * Prints the notification to standard output and remembers it for getLastNotified, where the IDE
   * would show it in its notification balloon and tool window.
   */
  public void notify(Project project) {
    ourLastNotified = this;
    StringBuilder text = new StringBuilder("notification [" + myGroupId + "] ");
    if (myTitle != null) text.append(myTitle).append(mySubtitle == null ? "" : " / " + mySubtitle).append(": ");
    text.append(myContent);
    for (AnAction action : myActions) text.append(" [").append(action.getTemplateText()).append("]");
    System.out.println(text);
  }

  public void expire() {
    myExpired = true;
  }
}
