// Stand-in for the IDE host's DefaultActionGroup: a list of actions.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myActions = new ArrayList<>();

  public DefaultActionGroup() {
  }

  public DefaultActionGroup(AnAction... actions) {
    for (AnAction action : actions) add(action);
  }

  public DefaultActionGroup(java.util.List<? extends AnAction> actions) {
    actions.forEach(this::add);
  }

  public DefaultActionGroup(String text) {
    super(text);
  }

  public final void add(AnAction action) {
    myActions.add(action);
  }

  /**
   * Adds nothing here, whereas the IDE adds a separator to the children.
   */
  public final void addSeparator() {
  }

  @Override
  public AnAction[] getChildren(AnActionEvent e) {
    return myActions.toArray(new AnAction[0]);
  }
}
