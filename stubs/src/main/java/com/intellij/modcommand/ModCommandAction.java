// Stand-in for the IDE host's ModCommandAction: only what this plug-in calls or implements.
package com.intellij.modcommand;

public interface ModCommandAction {
  String getFamilyName();

  /** How the action is shown at the context, null when it is not offered there. */
  Presentation getPresentation(ActionContext context);

  ModCommand perform(ActionContext context);
}
