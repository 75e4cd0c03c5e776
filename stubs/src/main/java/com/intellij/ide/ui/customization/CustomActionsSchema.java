// Stand-in for the IDE host's CustomActionsSchema: actions as the user customized them (the stand-in has no
// customizations: the registered action).
package com.intellij.ide.ui.customization;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;

public class CustomActionsSchema {
  private static final CustomActionsSchema ourInstance = new CustomActionsSchema();

  public static CustomActionsSchema getInstance() {
    return ourInstance;
  }

  public AnAction getCorrectedAction(String id) {
    return ActionManager.getInstance().getAction(id);
  }
}
