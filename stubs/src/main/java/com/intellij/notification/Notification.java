// Stand-in for the IDE host's Notification: a balloon with actions; shown, it is printed with its actions.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import java.util.ArrayList;
import java.util.List;

public class Notification {
  private final String myGroupId;
  private final String myContent;
  private final NotificationType myType;
  private final List<AnAction> myActions = new ArrayList<>();
  private boolean myExpired;

  public Notification(String groupId, String content, NotificationType type) {
    myGroupId = groupId;
    myContent = content;
    myType = type;
  }

  public String getGroupId() { return myGroupId; }
  public String getContent() { return myContent; }
  public NotificationType getType() { return myType; }
  public List<AnAction> getActions() { return myActions; }
  public boolean isExpired() { return myExpired; }

  public Notification addAction(AnAction action) {
    myActions.add(action);
    return this;
  }

  public void expire() {
    myExpired = true;
  }

  public void notify(Project project) {
    StringBuilder text = new StringBuilder("notification [" + myGroupId + "] " + myContent);
    for (AnAction action : myActions) text.append(" [").append(action.getTemplateText()).append("]");
    System.out.println(text);
  }
}
